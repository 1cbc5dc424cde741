package com.wm.net.email;

/**
 * How a mail connection is secured: None sends in the clear, Explicit upgrades a plain
 * connection with STARTTLS, Implicit speaks TLS from the first byte. The names are matched
 * without case against the tlsSettings of SmtpClient.
 */
public enum EMailTLSType
{
    /**
     * The values are matched by name without case, so renaming a constant changes which
     * tlsSettings value selects it.
     */
    None, Explicit, Implicit
}
