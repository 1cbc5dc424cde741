/*
 * Abstract regex facade whose factories choose an implementation by an int: 2 gives a JavaRegex,
 * and 1 or any other value gives null.
 */
package com.wm.lang.schema.datatypev2;

abstract public class PlugableRegex implements Datatype2Keys{


    public static PlugableRegex create(int parameter, String[] strPatterns) {
        if (parameter == 1)
            return null;

        if (parameter == 2) {
            return JavaRegex.create(strPatterns);
        }

        return null;
    }

    public static PlugableRegex create(int parameter, String strPattern) {
        if (parameter == 1)
            return null;

        // With 2, a null pattern also yields null.
        if (parameter == 2) {
            return JavaRegex.create(strPattern);
        }

        return null;
    }


    abstract public void setPatterns(String[] strPatterns);

    abstract public String[] getStrPatterns();

    abstract public boolean match(String s);


}
