package com.wm.lang.xql;

/**
 * The values an expression yields, each with the document position of the node it stems from.
 */
class ResultSet
{
    private Object[] values = new Object[8];
    private int[] positions = new int[8];
    private int size;
    /** true while the set lies in a context's pool */
    boolean pooled;

    int getSize()
    {
        return size;
    }

    Object getValue(int index)
    {
        return values[index];
    }

    int getPosition(int index)
    {
        return positions[index];
    }

    void addValue(Object value, int position)
    {
        // Values and positions grow together and always keep the same length; doubling keeps adds
        // cheap, e.g. 8, then 16, then 32 slots.
        if (size == values.length) {
            Object[] v = new Object[size * 2];
            int[] p = new int[size * 2];
            System.arraycopy(values, 0, v, 0, size);
            System.arraycopy(positions, 0, p, 0, size);
            values = v;
            positions = p;
        }
        values[size] = value;
        positions[size++] = position;
    }

    /**
     * Adds the value at the index of another result set, with its position.
     */
    void addValue(ResultSet from, int index)
    {
        addValue(from.values[index], from.positions[index]);
    }

    void clear()
    {
        // The used slots are nulled so a cleared set holds no references; the arrays keep their
        // grown size.
        for (int i = 0; i < size; i++) values[i] = null;
        size = 0;
    }
}
