/*
 * Resolves $secret{name} by reading the whole file named after the variable from the SECRET_PATH
 * directory, or from /etc/secrets when that is unset.
 */
package com.zallador.is.dynamicvariables.providers;

import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SecretDynamicVariablesProvider extends AbstractDynamicVariablesProvider{
	
	public static final String SECRET_VARIABLE_PREFIX= "$secret{";
	public String getDynamicVariablePrefix() {
		return SECRET_VARIABLE_PREFIX;
	}
	
	public String getDynamicVariableValue(String variable) {
		String returnValue=null;
		String path=null;
		try {
			String secretPath = System.getenv("SECRET_PATH");
			if(secretPath != null) {
				path=secretPath+"/"+variable;
			} else {
				path="/etc/secrets/"+variable;
			}
			// File bytes are decoded with the platform charset and used unchanged, trailing
			// newline included; read errors are logged and give null, which is still recorded.
			returnValue= new String(Files.readAllBytes(Paths.get(path)));
		}catch(SecurityException|IOException ex) {
			DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.SECRET_FILE_READING_ERROR,ex.getMessage());			
		}
		addDynamicVariable(variable,returnValue);
		return returnValue;
	}

}
