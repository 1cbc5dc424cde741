package com.zallador.client.kerberos;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;

/**
 * Kerberos tokens (job C6). No KDC runs here: the login reaches the KDC the configuration names,
 * a closed local port, and fails there; the settings and the credentials are checked on the way.
 */
class KerberosUtilTest
{
    @Test
    void loginGivesTheCredentialsAndFailsAtTheUnreachableKdc() throws Exception
    {
        assertThrows(KerberosException.class, () -> KerberosUtil.retrieveServiceTicket(null));

        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        File conf = Files.createTempFile("krb5", ".conf").toFile();
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("[libdefaults]\n default_realm = TEST.LOCAL\n udp_preference_limit = 1\n kdc_timeout = 2000\n max_retries = 1\n"
                + "[realms]\n TEST.LOCAL = {\n  kdc = 127.0.0.1:" + closedPort + "\n }\n").getBytes());
        System.setProperty("java.security.krb5.conf", conf.getPath());
        Configuration saved = null;
        try {
            saved = Configuration.getConfiguration();
        } catch (SecurityException e) {
            // no JAAS configuration was set
        }
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.singletonMap("refreshKrb5Config", "true")) };
            }
        });
        try {
            Values settings = new Values();
            settings.put("clientPrincipal", "alice@TEST.LOCAL");
            settings.put("clientPassword", "pw");
            settings.put("jaasContext", "KerberosTest");
            settings.put("servicePrincipal", "HTTP/web.test.local@TEST.LOCAL");
            LoginException e = assertThrows(LoginException.class, () -> KerberosUtil.retrieveServiceTicket(settings));
            assertNotNull(e.getMessage());
        } finally {
            Configuration.setConfiguration(saved);
            System.clearProperty("java.security.krb5.conf");
        }
    }
}
