package com.wm.util;

import java.util.Comparator;

/**
 * Compare Java/Operating System Version Strings. A '*' component sorts before
 * any other component; otherwise components are converted to Integer, with
 * components that cannot be converted counting as 0.
 * 
 * com.wm.util.VersionComparator produces a negative integer, zero, or a positive integer as the
 * first argument is less than, equal to, or greater than the second. 
 *
 */
public class VersionComparator implements Comparator{
	
	public static boolean DEBUG = true;

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		return compare(o1,o2,false);
	}

	/**
	 * Compare Version Strings
	 * java       most often called with OS Versions
	 * java_spec  compares only the first two dotted components, ignoring
	 *            anything from the first '_' on
	 * 
	 * @param o1
	 * @param o2
	 */
	public int compare(Object o1, Object o2, boolean isJvmSpecVersion) {
		String a=null;
		String b=null;
		int cmp=0;
		if(o1==o2) {
			cmp=0;
		}
		// A null argument compares as "0".
		if(o1==null) {
			a="0";
		} else {
			a = o1.toString();
		}
		if(o2==null) {
			b="0";
		} else {
			b = o2.toString();
		}
		
		if(a.equals(b)) {
			cmp=0;
		} else {
			if(isJvmSpecVersion) {
				int pos = a.indexOf('_');
				// pos > 0 means a '_' at position 0 is not stripped.
				if(pos>0) {
					a = a.substring(0,pos);
				}
				pos = b.indexOf('_');
				if(pos>0) {
					b = b.substring(0,pos);
				}
			} else {
				// Underscores and whitespace become dots, so "1.8.0_45" splits into 1, 8, 0, 45.
				a = a.replaceAll( "\\_", "\\." ).replaceAll( "\\s", "\\." );
				b = b.replaceAll( "\\_", "\\." ).replaceAll( "\\s", "\\." );
			}			
			
			String[] anums = a.split( "\\." );
	        String[] bnums = b.split( "\\." );

			cmp = compare( anums, bnums, 0, isJvmSpecVersion );			
		}
		
        return cmp;			
	}
	
	/**
	 * Always compares in general mode, never spec mode.
	 */
	public static int compare( String[] aComponents, String[] bComponents, int index ) {
		return compare( aComponents, bComponents, index, false);
	}
	
    private static int compare( String[] aComponents, String[] bComponents, int index, boolean isJvmSpecVersion ) {
		int cmp=0;
        String a=null; // aComponents
        String b=null; // bComponents
        
		int aLen = (aComponents==null?0:aComponents.length);
		int bLen = (bComponents==null?0:bComponents.length);
		
		
        if(index>=aLen) {
        	a="0";
        } else {
        	a=aComponents[index];
        }
        if(index>=bLen) {
        	b="0";
        } else {
        	b=bComponents[index];
        }
        

        if(a.equals(b)) {
        	if((!isJvmSpecVersion&&index<Math.max(aLen, bLen))||
        		(isJvmSpecVersion&&index<1)) { // either length
        		cmp=compare(aComponents, bComponents, index+1, isJvmSpecVersion); // next position
        	}
        } else if(a.equals("*")) {
        	cmp=-1;
        } else if(b.equals("*")) {
        	cmp=1;
        } else {
        	int aVal=toInt(a);
        	int bVal=toInt(b);       	
        	// Only the sign is meaningful; the magnitude is the raw difference.
        	cmp=aVal-bVal;
        }
        
		return cmp;
	}
    
	protected static int toInt(String s) {
		try {
			// Non-numeric components count as 0, so "beta" equals "0".
			return(Integer.valueOf(s));
		} catch(NumberFormatException nfe) {
			return 0;
		}
	}
	
}
