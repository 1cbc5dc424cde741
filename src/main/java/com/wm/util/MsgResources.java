/*
 * Builds two lookup tables keyed by facility code from B2BListResourceBundle classes: one holds a
 * FacilityInfo for each facility, the other maps each facility to its error codes with their text
 * and severity. The package constructor finds class names through getclassesInPackage,
 * instantiates each class and registers every base bundle (a name without an underscore) through
 * ResourceBundle.getBundle. registerBundle can also be called directly to add more bundles.
 */
package com.wm.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MsgResources {

  protected Hashtable gLogStringMap;

  protected Hashtable gFacilityMap;

  private static final int INITIAL_LOAD_CAPACITY = 101;

  public MsgResources() {
    gLogStringMap = new Hashtable(INITIAL_LOAD_CAPACITY, 0.8f);
    gFacilityMap = new Hashtable(INITIAL_LOAD_CAPACITY, 0.8f);
  }

  public MsgResources(String resPath) {
    gLogStringMap = new Hashtable(INITIAL_LOAD_CAPACITY, 0.8f);
    gFacilityMap = new Hashtable(INITIAL_LOAD_CAPACITY, 0.8f);

    if (resPath == null)
      return;

    Vector v = getclassesInPackage(resPath);

    int i;
    Object o;
    for (i = 0; i < v.size(); i++) {
      try {
        // Names come back without their package, so the package is prefixed again; classes that
        // fail to load or instantiate are skipped.
        Class c = Class.forName(resPath + "." + v.elementAt(i));
        o = c.newInstance();
      } catch (Exception e) {
        continue;
      }
      if (o instanceof B2BListResourceBundle) {
        B2BListResourceBundle rb = (B2BListResourceBundle) o;
        // Names with an underscore are treated as locale variants and skipped; getBundle then
        // resolves the base name for the default locale, so a locale-specific variant may be the
        // bundle that gets registered.
        if (rb.getClass().getName().indexOf("_") == -1) {
          ResourceBundle locale_bundle = ResourceBundle.getBundle(rb
              .getClass().getName());
          if (locale_bundle != null)
            registerBundle((B2BListResourceBundle) locale_bundle);
        }
      }
    }
  }

  public void registerBundle(B2BListResourceBundle rb) {
    if (rb != null) {
      DecimalFormat nf = new DecimalFormat("####");
      nf.setMinimumIntegerDigits(4);

      for (Enumeration e = rb.getKeys(); e.hasMoreElements();) {
        String fac_key = (String) e.nextElement();
        // Each bundle key must be a decimal facility code; a non-numeric key throws
        // NumberFormatException out of this method. The code is printed with at least four digits,
        // so key "7" gives "0007".
        Integer fac_code = new Integer(fac_key);
        String fac_str = nf.format(fac_code.intValue());
        FacilityInfo facinfo = new FacilityInfo(fac_str, null, rb
            .getProdGroup(), rb.getProdComponent());
        // The first bundle to supply a facility keeps its FacilityInfo, whereas the log-string map
        // below is replaced by each later bundle with the same code.
        if (!gFacilityMap.containsKey(fac_code))
          gFacilityMap.put(fac_code, facinfo);

        // Each row is {error code, severity, text}; rows whose first element is not an Integer are
        // skipped.
        Object[][] ar = (Object[][]) rb.getObject(fac_key);
        Map map = new Hashtable(10);

        for (int k = 0; k < ar.length; k++) {
          int err_key = -1;
          if (ar[k][0] instanceof Integer) {
            err_key = ((Integer) ar[k][0]).intValue();
            String logstr = (String) ar[k][2];
            int severity;
            try {
              severity = ((Integer) ar[k][1]).intValue();
            } catch (Exception nfe) {
              // A missing or non-Integer severity falls back to 3.
              severity = 3;
            }
            LogStringInfo LogInfo = new LogStringInfo();
            LogInfo.gLogString = logstr;
            LogInfo.gLogString = LogInfo.gLogString.trim();
            LogInfo.gSeverity = severity;
            // An error code of -1 is never stored, because -1 also marks a row without an Integer
            // code.
            if ((map != null) && (err_key != -1))
              map.put(new Integer(err_key), LogInfo);
          }
        }
        // register the error keys of this facility
        gLogStringMap.put(fac_code, map);
      }
    }
  }

  public Hashtable getFacilityMap() {
    return gFacilityMap;
  }

  public Hashtable getLogStringMap() {
    return gLogStringMap;
  }

	public static Vector getclassesInPackage(String pkg) {
	  Vector v = new Vector(20);
	  try {
	    char fileseparator = File.separator.charAt(0);
	    // zip entries may use '/' or '\' as the separator, so match
	    // the package name in both forms
	    String pkgfs = pkg.replace('.', '/');
	    String pkgbs = pkg.replace('.', '\\');

	    // convert package name to use file separator char.
	    pkg = pkg.replace('.', fileseparator);

	    Properties prop = System.getProperties();

	    // server classpath and java classpath
	    String str = prop.getProperty("wm.server.class.path")
	        + File.pathSeparatorChar + prop.getProperty("java.class.path");

	    StringTokenizer steTok = new StringTokenizer(str, File.pathSeparator);

	    // iterate through each token in the classpath and collect
	    // the classes in the passed package name.
	    while (steTok.hasMoreElements()) {
	      String tempStr = steTok.nextToken();

	      String tolower = tempStr.toLowerCase().trim();
	      if (tolower.endsWith(".zip") || tolower.endsWith(".jar")) {
	        ZipFile file = null;

	        // An archive that cannot be opened is silently skipped.
	        try {
	          file = new ZipFile(tempStr);
	        } catch (Exception e) {
	        }

	        if (file != null) {
	          try {
	            for (Enumeration enumvar = file.entries(); enumvar.hasMoreElements();) {
	              ZipEntry filefound = (ZipEntry) enumvar.nextElement();

	              String foundClassName = filefound.getName();

	              // This is a plain prefix test, so entries in subpackages, or in packages whose
	              // path merely starts with the same text, are collected too, under their simple
	              // class names.
	              if ((foundClassName.startsWith(pkgbs)
	                  || foundClassName.startsWith(pkgfs))
	                  && foundClassName.toLowerCase().endsWith(".class")) {
	                // remove .class extn and pkg
	                int start = foundClassName.lastIndexOf("/");
	                if (start == -1)
	                  start = foundClassName.lastIndexOf("\\");
	                // Keeps the text from after the last separator to before the six-character
	                // ".class" suffix, so "com/x/Res.class" gives "Res".
	                foundClassName = foundClassName.substring(start + 1,
	                    foundClassName.length() - 6);
	                v.addElement(foundClassName);
	              }
	            }
	          } finally {
	            try {
	              file.close();
	            } catch (IOException e) {
	            }
	          }
	        }
	      } else {
	        File file = new File(tempStr + fileseparator + pkg);
	        if (file.exists() && file.isDirectory()) {
	          String[] classnames = file.list();
	          for (int i = 0; i < classnames.length; i++) {
	            String foundClassName = classnames[i];
	            if (foundClassName.toLowerCase().endsWith(".class")) {
	              // remove .class extn.
	              int start = foundClassName.lastIndexOf("/");
	              if (start == -1)
	                start = foundClassName.lastIndexOf("\\");
	              foundClassName = foundClassName.substring(start + 1,
	                  foundClassName.length() - 6);

	              v.addElement(foundClassName);
	            }
	          }
	        }
	      }
	    }
	  } catch (Exception e) {
	  }

	  // Any failure during the scan ends it silently, and the names gathered so far are returned,
	  // with duplicates when a class appears in several classpath entries.
	  return v;
	}

}
