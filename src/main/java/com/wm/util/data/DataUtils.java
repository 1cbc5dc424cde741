package com.wm.util.data;

import com.wm.util.Config;

/**
 * Data utilities.
 */
public class DataUtils {

    /**
     * Configured block size.
     */
    private static int blockSize = -1;

    /**
     * True when no block size property is set and the default block size is used.
     */
    private static boolean useLegacyBlockBuffer;

    /**
     * Do we use the legacy class loader for data? Null until the property is read.
     */
    private static Boolean useLegacyClassLoader;

    /**
     * Max. sized printable String.
     */
    private static int maxStringLen = -1;

    /**
     * Marker appended to a truncated toString() result.
     */
    public static String TO_STRING_TRUNCATED = " ... ";

    /**
     * If property not set, the legacy max 'to string' 
     *  size is used - 64K (65536) chars.
     */
    private static int DEFAULT_LEGACY_MAX_TO_STRING_LENGTH = 65536;
    /**
     * Default non-legacy maximum string length (200).
     */
    public static int DEFAULT_MAX_TO_STRING_LENGTH = 200;

    /**
     * System property for setting the memory buffer size.
     * Set in bytes.
     */
    public static String DATA_BLOCK_SIZE_PROP = "watt.client.data.blockSize";

    /**
     * System property for setting the maximum 'to string' size.
     */
    public static String MAX_TO_STRING_LENGTH_PROP = "watt.client.data.maxToStringLength";

    /**
     * System property for setting the data class loader in use.
     * Defaults to true.
     */
    public static String USE_LEGACY_DATA_CLASSLOADER_PROP = "watt.client.data.classLoader.legacy";

    /**
     * Default block size in bytes.
     */
    public static int DEFAULT_BLOCK_SIZE = 8192;
    
    /**
     * Logic to get block size - checks for the existence of the system property DATA_BLOCK_SIZE_PROP.
     * if exists, uses it.  If it doesn't, uses DEFAULT_BLOCK_SIZE.
     */
    public static int getBlockSize() {
        // A negative value means not yet read. The first call reads the configuration once and
        // caches the result until setBlockSize changes it.
        if (blockSize < 0) {
            useLegacyBlockBuffer = (Config.getProperty(DATA_BLOCK_SIZE_PROP) == null);
            if (useLegacyBlockBuffer) {
                blockSize = DEFAULT_BLOCK_SIZE;
            } else {
                blockSize = Config.getIntProperty(DEFAULT_BLOCK_SIZE, DATA_BLOCK_SIZE_PROP);
                // The configured size must be a whole multiple of DEFAULT_BLOCK_SIZE. For example,
                // 16384 passes and 12000 throws.
                if ((blockSize % DEFAULT_BLOCK_SIZE) != 0) {
                    throw new RuntimeException(String.format("%s must be a multiple of 1024", DATA_BLOCK_SIZE_PROP));
                } else if (blockSize > Integer.MAX_VALUE) {
                    throw new RuntimeException(String.format("%s block size is too large", DATA_BLOCK_SIZE_PROP));
                }
            }
            isClassLoaderLegacy();
        }
        return blockSize;
    }

    /**
     * Whether the legacy data class loader is configured.
     * 
     * @return true if legacy mode
     */
    public static boolean isClassLoaderLegacy() {
        if (useLegacyClassLoader == null) {
            useLegacyClassLoader = Config.getBooleanProperty(true, USE_LEGACY_DATA_CLASSLOADER_PROP);
        }
        return useLegacyClassLoader;
    }

    /**
     * Always returns null.
     *
     * @return null
     */
    public static Class loadClass(String cname) {
        Class clazz = null;
        return clazz;
    }

    /**
     * Utility method for getting the shift amount.
     * @return the bit shift for the current block size
     */
    public static int getBlockSizeBitShift() {
        int bitPos=13;
        int val;
        // This finds the highest power of two not above the block size. For example, 8192 gives 13
        // and 16384 gives 14. If no power up to 2^31 exceeds it, the result stays 13.
        for (int i=13; i < 32; i++) {
            val = (int)Math.pow(2, i);
            if (val > getBlockSize()) {
                bitPos=i-1;
                break;
            }
        }
        return bitPos;
    }

    /**
     * Get the max to string length.  Check for the mem
     * system property MAX_TO_STRING_LENGTH_PROP ; if the
     * property exists, use it.
     *
     * @return the maximum 'to string' length
     */
    public static int getMaxToStringLength() {
        // A negative value means not yet read. If the property is absent, the 65536 legacy limit
        // applies. If present, it is read with 200 as the default passed in.
        if (maxStringLen < 0) {
            if (Config.getProperty(MAX_TO_STRING_LENGTH_PROP) != null) {
                maxStringLen = Config.getIntProperty(DEFAULT_MAX_TO_STRING_LENGTH, MAX_TO_STRING_LENGTH_PROP);
            } else {
                maxStringLen = DEFAULT_LEGACY_MAX_TO_STRING_LENGTH;
            }
        }
        return maxStringLen;
    }

    /**
     * Make sure this will fit size requirements.
     *
     * @param sb
     * @return the possibly truncated string
     */
    public static String truncateToString(StringBuilder sb) {
        int len = sb.length();
        if (len > getMaxToStringLength()) {
            // The result is the limit plus the five-character marker. With a limit of 200, a
            // 300-char builder yields 205 chars. The builder passed in is modified in place.
            sb.delete(getMaxToStringLength(), len);
            sb.append(TO_STRING_TRUNCATED);
        }
        return sb.toString();
    }

    /**
     * Overrides the block size and disables the legacy block buffer.
     * 
     * @param bsize
     */
    public static void setBlockSize(int bsize) {
        // A non-negative value stops the lazy configuration read. A negative value makes the next
        // getBlockSize call read the configuration again.
        blockSize = bsize;
        useLegacyBlockBuffer=false;
    }

    /**
     * Set our max to string length, overriding the currently set value.
     * 
     * @param inc
     */
    public static void setMaxStringLength(int inc) {
        // A negative value makes the next getMaxToStringLength call read the property again.
        maxStringLen = inc;
    }

    /**
     * Initializes the block size first if needed.
     *
     * @return true if legacy block buffer
     */
    public static boolean isUseLegacyBlockBuffer() {
        // The flag is only meaningful after getBlockSize has run, so it is initialized here first.
        if (blockSize < 0) {
            getBlockSize();
        }
        return useLegacyBlockBuffer;
    }
}
