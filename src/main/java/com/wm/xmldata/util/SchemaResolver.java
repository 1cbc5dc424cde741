/*
 * Answers type questions for schema names. It asks the schema registry for the schemas registered
 * under a name's namespace in the given domain, then takes the first schema node in the namespace
 * that defines the local name. isDerivedFrom tests the type found for derivation from a base, and
 * findSimpleType returns it only if it is a simple type. When no schema or type is found, the
 * result is false or null.
 */
package com.wm.xmldata.util;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;

public class SchemaResolver { 
	   
		
		/**
		 * Holds the registry answer from the most recent lookup; each call overwrites it.
		 */
		NSName[] schemas = null;
		String _domain;
		Namespace _ns;
		
		public SchemaResolver(Namespace ns, String domain) {
			_domain = domain;
			_ns = ns;
		}
	        	    
		public boolean isDerivedFrom( QName base, QName derived ) {
		    String targetNs = derived.getNamespace(); 
		    // A name without a namespace is looked up under the empty namespace.
		    if( targetNs == null ) targetNs = "";  
		    String ncName = derived.getNCName(); 
		    NSNode nsn = null;	
		    ContentType ct = null;
		    NSSchema nss = null;
		    schemas = SchemaRegistry.resolve( targetNs, _domain );  
		    if( schemas == null  || schemas.length == 0) { 
		      return false;
		    } else { 
		      for( int i = 0; i < schemas.length; i++ ) {
		        nsn = _ns.getNode(schemas[i]);
		        if( nsn != null ) { 
		          nss = (NSSchema)nsn;
		          ct = nss.getType( ncName );
		          if( ct != null ) {
		            break;
		          }
		        }
		      }
		  
		      if( ct == null ) { 
		        return false;
		      } else { 
		        if( ct instanceof WmComplexType ) { 
		          WmComplexType wmct = (WmComplexType)ct; 
		          return wmct.isValidlyDerivedFrom(base);
		        } else { 
		          // Any content type that is not a WmComplexType is treated as a Datatype.
		          Datatype dt = (Datatype)ct;
		          return dt.isValidlyDerivedFrom(base);
		        }  
		      }
		    } 
		  }

		  public SimpleType findSimpleType( QName name) { 
		    String ns = name.getNamespace(); 
		    if( ns == null ) { 
		      ns = ""; 
		    }

		    schemas = SchemaRegistry.resolve(ns, _domain);
		    ContentType ct = null;
		    NSSchema nss = null;
		    NSNode nsn = null;
		    if( schemas == null || schemas.length == 0 ) { 
		      return null;
		    } else { 
		      for( int i = 0; i < schemas.length; i++ ) { 
		        nsn = _ns.getNode( schemas[i] ); 
		        if( nsn != null ) { 
		          nss = (NSSchema)nsn;
		          ct = nss.getType(name.getNCName()); 
		          if( ct != null ) {
		            break;
		          }
		        } 
		      }

		      if( ct == null ) { 
		        return null;
		      } 
		      
		      if( !(ct instanceof SimpleType ) ) {
		        return null;		       
		      } else { 
		        return (SimpleType)ct;
		      } 
		    } 		    
	}
	
    
}
