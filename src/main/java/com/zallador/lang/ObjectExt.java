package com.zallador.lang;

/**
 * Helper methods for plain objects.
 *
 */
public class ObjectExt {
    /**
     * Finds if two objects are equal. Returns {@code true} if both parameters
     * are the same reference, or if the first parameter is not null and equals
     * the second parameter.
     *
     * @param left the first object to compare
     * @param right the second object to compare
     */
    public static boolean areEqual(Object left, Object right) {
        // Same reference, including both null, is equal without calling equals().
        if (left == right) {
            return true;
        }
        // Only one side can be null past the first check, so a null on either side means unequal.
        if (left == null) {
            return false;
        }
        if (right == null) {
            return false;
        }
        return left.equals(right);
    }

    /**
     * Returns a printable representation of the object.
     * Handles Objects and Object[].
     * Invokes {@link ArrayExt#toString(Object[])} for arrays.
     *
     * @param obj the object you want a printable representation of
     * @return a printable representation of the object
     * @see ArrayExt
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        // Arrays would otherwise print as type and hash code, so they go to the array helper.
        if (obj instanceof Object[]) {
            return ArrayExt.toString((Object[]) obj);
        }
        return obj.toString();
    }
    
}
