/*
 * Stand-in for the commercial S/MIME toolkit's encrypted content type
 * (iaik.security.smime.EncryptedContent), which no package registry serves. This project only
 * tests content for being of this type.
 */
package iaik.security.smime;

/**
 * The content of an enveloped (encrypted) S/MIME part.
 */
public class EncryptedContent {
}
