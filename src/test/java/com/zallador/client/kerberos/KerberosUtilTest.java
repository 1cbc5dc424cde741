/*
 * Drives KerberosUtil.retrieveServiceTicket through JAAS with a temporary krb5 configuration and a
 * temporary login configuration, both installed by withKdcAndLogin, which restores them
 * afterwards. The first test uses the platform Krb5LoginModule, so the password login fails with a
 * LoginException. The second test swaps in TicketLogin, whose commit places hand-built tickets in
 * the Subject. That test also converts a host-based KerberosSettings bean into the Values form
 * before asking for the ticket.
 */
package com.zallador.client.kerberos;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Kerberos tokens (job C6). No KDC runs here: the login reaches the KDC the configuration names,
 * a closed local port, and fails there; the settings and the credentials are checked on the way.
 * A token is made from tickets a test login module leaves, without the KDC.
 */
public class KerberosUtilTest
{
    @Test
    void loginGivesTheCredentialsAndFailsAtTheUnreachableKdc() throws Throwable
    {
        // Null settings are rejected with KerberosException outside any JAAS setup.
        assertThrows(KerberosException.class, () -> KerberosUtil.retrieveServiceTicket(null));
        withKdcAndLogin("com.sun.security.auth.module.Krb5LoginModule", () -> {
            // The Values keys name the client, its password, the JAAS context that selects the
            // login configuration below, and the service to ask a ticket for.
            Values settings = new Values();
            settings.put("clientPrincipal", "alice@TEST.LOCAL");
            settings.put("clientPassword", "pw");
            settings.put("jaasContext", "KerberosTest");
            settings.put("servicePrincipal", "HTTP/web.test.local@TEST.LOCAL");
            // The password login contacts the configured KDC port, where nothing listens, and the
            // error reaches the caller as a LoginException.
            LoginException e = assertThrows(LoginException.class, () -> KerberosUtil.retrieveServiceTicket(settings));
            assertNotNull(e.getMessage());
        });
    }

    @Test
    void theHostBasedFormOfKerberosSettingsNamesTheServiceByHost() throws Throwable
    {
        // the login holds a ticket for HTTP/localhost only, so only the host-based name of
        // "HTTP@localhost" finds it without asking the (unreachable) KDC
        withKdcAndLogin(TicketLogin.class.getName(), () -> {
            // The service name is set in the host-based form, service@host, and not as a principal
            // with a realm.
            KerberosSettings settings = new KerberosSettings();
            settings.setJaasContext("KerberosTest");
            settings.setServicePrincipalName("HTTP@localhost");
            settings.setServicePrincipalNameForm(KerberosSettings.ServicePrincipalFromTypes.HOST_BASED);
            // getIDataKrbSettingsFromKerberosSettings turns the bean into the key/value form that
            // retrieveServiceTicket reads; a non-empty result means the HTTP/localhost ticket left
            // by TicketLogin was used.
            assertTrue(KerberosUtil.retrieveServiceTicket(KerberosUtil.getIDataKrbSettingsFromKerberosSettings(settings)).length > 0);
        });
    }

    /** Runs body with realm TEST.LOCAL, whose KDC is a closed local port, and that login module. */
    static void withKdcAndLogin(String loginModule, Executable body) throws Throwable
    {
        int closedPort;
        // An ephemeral loopback port is bound and its socket closed at once, which leaves a port
        // number with no listener.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        File conf = Files.createTempFile("krb5", ".conf").toFile();
        conf.deleteOnExit();
        // The short kdc_timeout and the single retry keep the failing login quick, and
        // dns_canonicalize_hostname = false keeps host names as written.
        Files.write(conf.toPath(), ("[libdefaults]\n default_realm = TEST.LOCAL\n udp_preference_limit = 1\n kdc_timeout = 2000\n max_retries = 1\n"
                + " dns_canonicalize_hostname = false\n[realms]\n TEST.LOCAL = {\n  kdc = 127.0.0.1:" + closedPort + "\n }\n").getBytes());
        // The Java Kerberos code reads this file, and the refreshKrb5Config option passed below
        // makes the login module read it again at login.
        System.setProperty("java.security.krb5.conf", conf.getPath());
        Configuration saved = null;
        try {
            // getConfiguration throws SecurityException when no JAAS configuration can be loaded;
            // saved then stays null, and null is what the finally block sets back.
            saved = Configuration.getConfiguration();
        } catch (SecurityException e) {
            // no JAAS configuration was set
        }
        // Every application name, KerberosTest included, gets the one given module as REQUIRED.
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                return new AppConfigurationEntry[] { new AppConfigurationEntry(loginModule,
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.singletonMap("refreshKrb5Config", "true")) };
            }
        });
        try {
            body.execute();
        } finally {
            // The previous configuration and the krb5 property are restored even when the body
            // fails, so later tests see no leftover realm.
            Configuration.setConfiguration(saved);
            System.clearProperty("java.security.krb5.conf");
        }
    }

    /** A login that leaves alice a ticket-granting ticket and a ticket for HTTP/localhost. */
    public static class TicketLogin implements LoginModule
    {
        /**
         * Set by initialize and filled in commit.
         */
        private Subject subject;

        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> state, Map<String, ?> options)
        {
            this.subject = subject;
        }

        /**
         * login succeeds without checking anything; JAAS calls commit only after the required
         * logins succeed, and the credentials are added there.
         */
        public boolean login()
        {
            return true;
        }

        public boolean commit()
        {
            // The client principal is added to the subject together with the tickets that name it.
            KerberosPrincipal alice = new KerberosPrincipal("alice@TEST.LOCAL");
            subject.getPrincipals().add(alice);
            // A ticket-granting ticket for the realm and a service ticket for HTTP/localhost go
            // into the private credentials.
            subject.getPrivateCredentials().add(ticket(alice, "krbtgt", "TEST.LOCAL"));
            subject.getPrivateCredentials().add(ticket(alice, "HTTP", "localhost"));
            return true;
        }

        /**
         * abort and logout have nothing to undo and report success.
         */
        public boolean abort()
        {
            return true;
        }

        public boolean logout()
        {
            return true;
        }

        /** A ticket for service/instance@TEST.LOCAL; its sealed part is never opened here. */
        static KerberosTicket ticket(KerberosPrincipal client, String service, String instance)
        {
            // The same 16-byte array and the type number 17 appear both in the encoded ticket and
            // in the KerberosTicket built from it.
            byte[] key = new byte[16];
            // The ticket encoding is built as nested der calls; only the realm, service, instance
            // and key come from values, and the other tags and numbers are fixed.
            byte[] encoding = der(0x61, der(0x30, der(0xa0, der(2, new byte[] { 5 })), der(0xa1, text("TEST.LOCAL")),
                    der(0xa2, der(0x30, der(0xa0, der(2, new byte[] { 2 })), der(0xa1, der(0x30, text(service), text(instance))))),
                    der(0xa3, der(0x30, der(0xa0, der(2, new byte[] { 17 })), der(0xa2, der(4, key))))));
            // The ticket is valid from now for one hour, 3600000 ms, with the auth time and the
            // start time both set to now; flags, renew time and addresses are left null.
            Date now = new Date();
            return new KerberosTicket(encoding, client, new KerberosPrincipal(service + "/" + instance + "@TEST.LOCAL"), key, 17,
                    null, now, now, new Date(now.getTime() + 3600000), null, null);
        }

        static byte[] text(String s)
        {
            // The ASCII bytes of the string are wrapped as one element with tag 0x1b.
            return der(0x1b, s.getBytes(StandardCharsets.US_ASCII));
        }

        /** One DER element: tag, length (under 256 bytes here), content. */
        static byte[] der(int tag, byte[]... parts)
        {
            // The parts are joined in order to form the content.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (byte[] p : parts)
                content.writeBytes(p);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(tag);
            // Content longer than 127 bytes gets 0x81 before a single length byte; for example,
            // 200 bytes of content give the tag, then 0x81, then 200, then the content.
            if (content.size() > 127)
                out.write(0x81);
            out.write(content.size());
            out.writeBytes(content.toByteArray());
            return out.toByteArray();
        }
    }
}
