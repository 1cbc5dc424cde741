package com.wm.ext.iaik;

import com.entrust.toolkit.security.provider.Entrust;
import com.entrust.toolkit.security.provider.Initializer;
import com.wm.util.text.Strings;

import java.security.SecureRandom;

/**
 * Chooses the SecureRandom source, preferring the Entrust provider.
 */
public class SecureRandomProvider {

	private static final String algorithmKey = "watt.net.ssl.randomAlgorithm";
	private static String algorithm = null;

	static {
		// Runs at class load so the algorithm is set before the first getSecureRandom call.
		init();
	}
	/**
	 * <p>Loads from properties the SecureRandom algorithm to be used.
	 */
	public static void init(){
		
		//read the algorithm property and store in private variable for later use.
		algorithm = System.getProperty(algorithmKey);
		// A configured algorithm always wins; the default is filled in only for one platform.
		if(Strings.isEmpty(algorithm)) {
			String os = System.getProperty("os.name");
			String arch = System.getProperty("os.arch");
			if("hp-ux".equalsIgnoreCase(os) && "ia64w".equalsIgnoreCase(arch)) {
				algorithm = "FIPS186_2usingSHA1";
				// Writing the value back to the system property lets other readers of the key see
				// the chosen algorithm.
				System.setProperty(algorithmKey,algorithm);
			}			
		}
	}
	
	
	/**
	 * <p>Return a SecureRandom object from the Entrust provider, using the configured algorithm if one is set,
	 * or Entrust.getDefaultSecureRandomInstance() otherwise.
	 * <p>If that fails, a default SecureRandom is returned instead.
	 * @return the SecureRandom instance
	 */
	public static SecureRandom getSecureRandom(){

		SecureRandom secureRandom;
		try{
			
			if ( Strings.isEmpty(algorithm) ){
				secureRandom = Entrust.getDefaultSecureRandomInstance();
			} else {
				secureRandom = SecureRandom.getInstance(algorithm, "Entrust");
			}
			
		} catch (Exception exception){
			secureRandom = new SecureRandom();
		}
		return secureRandom;
	}

	/**
	 * Initialize the security provider (Entrust Security provider).
	 */
	public void addNormalModeToProviders(){
		//Initialize the security provider
		Initializer.getInstance().setProviders( 1 );
	}
	

}
