package com.wm.util;

import java.security.SecureRandom;

/**
 * Utility class for generating UUIDs. Generates UUIDs that are likely to be
 * Unique. They may not be cryptographically secure. 
 * @deprecated utilize java.util.UUID.randomUUID().toString(); for 
 * 128-bit UUIDs.
 * 
 * The string representation produced here contains no hyphens.
 *
 */

@Deprecated
public class UUID {

    static long hwid = 0;
    static SecureRandom rand = new SecureRandom();

    static {
        try {
            // We use the local host address as the host id
            byte[] b = Config.getLocalHost().getAddress();
            for (int i=0;i<b.length;i++) {
                    // Packs address bytes with byte i at bits 8i, so an IPv4 address fills the low
                    // 32 bits. hwid stays 0 if the lookup fails.
                    hwid |= ((((long)b[i])&0xff) << (i*8));
            }
        } catch (Exception e) {}
    }

    /**
     * Generates a multi-threaded safe UUID.
     * @return a UUID
     */
    
    @Deprecated
    public static String generate() {
        long l1 = System.currentTimeMillis() ^ hwid;

        byte[] b = new byte[8];
        rand.nextBytes(b);

        long l2 = 0;
        for (int i=0;i<8;i++) {
                l2 |= ((((long)b[i])&0xff) << (i*8));
        }

        // toHexString drops leading zeros, so the result varies in length up to 32 hex digits.
        return (Long.toHexString(l2) + Long.toHexString(l1));
    }
}
