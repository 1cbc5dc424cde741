package com.zallador.lang;

/**
 * Array helpers.
 */
public final class ArrayExt
{
    private ArrayExt()
    {
    }

    /**
     * Returns "[a, b, c]" with each element printed by {@link ObjectExt#toString(Object)}, so
     * nested arrays print their elements too; null gives "null".
     */
    public static String toString(Object[] array)
    {
        if (array == null)
            return "null";
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length; i++)
        {
            // The separator goes only between elements, so an empty array gives "[]".
            if (i > 0)
                sb.append(", ");
            // A null element prints through ObjectExt as well.
            sb.append(ObjectExt.toString(array[i]));
        }
        return sb.append(']').toString();
    }
}
