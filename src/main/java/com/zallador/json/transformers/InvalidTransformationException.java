/*
 * Unchecked exception raised by both transformers when a value does not fit its schema field. Each
 * constructor passes its arguments unchanged to LocalizedRuntimeException: a bundle class, a
 * message key, a source id and substitution values.
 */
package com.zallador.json.transformers;

import com.wm.util.LocalizedRuntimeException;

public class InvalidTransformationException extends LocalizedRuntimeException {
	
		public InvalidTransformationException() { }
		
		public InvalidTransformationException (String msg) { super (msg);	}
		
		public InvalidTransformationException(Class bundleClass, String bundleKey, String sourceId, String sub) {
			
			super(bundleClass, bundleKey, sourceId, sub);
		}
		
		public InvalidTransformationException(Class bundleClass, String bundleKey, String sourceId) {
			
			super(bundleClass, bundleKey, sourceId);
		}
		
		public InvalidTransformationException(Class bundleClass, String bundleKey, String sourceId, Object[] subs) {
			
			super(bundleClass, bundleKey, sourceId, subs);
		}
		
		
}
