/*
 * Declares encrypting and decrypting strings and detecting encrypted ones, plus creating a handle
 * for a decrypted password or updating the password stored under a handle.
 */
package com.zallador.is.dynamicvariables;

public interface IDynamicVariablesEncryptor {

    public String encryptData(String data) throws Exception;

    public void updatePasswordInPassMan( String handle, String decryptedPassword) throws Exception;
    
    public String createNewHandle(String key, String decryptedPassword);

    public boolean isEncrypted(String data) throws Exception;
    
    public String decryptData(String data) throws Exception;

}
