package com.wm.cacheddom;

import java.io.Serializable;

/**
 * A run of consecutive nodes of a cached document, in document order. For each node it holds
 * the node type, the parent, the previous sibling, the last node of its subtree, the number of
 * attributes (an element's attributes follow it directly, its children follow them), the
 * qualified name, the namespace name and the value.
 */
final class Partition implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** index of the first node */
    final int start;
    int size;
    byte[] type;
    int[] parent;
    int[] prevSibling;
    int[] end;
    int[] attrCount;
    String[] name;
    String[] uri;
    String[] value;
    /** estimate of the memory the partition takes, in bytes */
    int bytes;

    Partition(int start, int capacity)
    {
        this.start = start;
        type = new byte[capacity];
        parent = new int[capacity];
        prevSibling = new int[capacity];
        end = new int[capacity];
        attrCount = new int[capacity];
        name = new String[capacity];
        uri = new String[capacity];
        value = new String[capacity];
    }

    /**
     * Appends a node and returns its index.
     */
    int add(short nodeType, int parentIndex, int prev, String qname, String nsUri, String val)
    {
        // All eight arrays grow together, so one slot index addresses every field of a node.
        if (size == type.length) grow();
        type[size] = (byte)nodeType;
        parent[size] = parentIndex;
        prevSibling[size] = prev;
        // -1 means the end is not yet known. PartitionTable.end then uses a recorded late end, or
        // else the node itself.
        end[size] = -1;
        name[size] = qname;
        uri[size] = nsUri;
        value[size] = val;
        // Example: the name "item", a namespace and no value add 48 + (40 + 8) + 0 + 8 = 104
        // bytes.
        bytes += 48 + chars(qname) + chars(val) + (nsUri == null ? 0 : 8);
        return start + size++;
    }

    private static int chars(String s)
    {
        return s == null ? 0 : 40 + 2 * s.length();
    }

    private void grow()
    {
        // Doubles the capacity, with at least 16 slots.
        int n = Math.max(16, type.length * 2);
        type = java.util.Arrays.copyOf(type, n);
        parent = java.util.Arrays.copyOf(parent, n);
        prevSibling = java.util.Arrays.copyOf(prevSibling, n);
        end = java.util.Arrays.copyOf(end, n);
        attrCount = java.util.Arrays.copyOf(attrCount, n);
        name = java.util.Arrays.copyOf(name, n);
        uri = java.util.Arrays.copyOf(uri, n);
        value = java.util.Arrays.copyOf(value, n);
    }

    boolean contains(int index)
    {
        // start is inclusive and start + size is exclusive.
        return index >= start && index < start + size;
    }

    /**
     * Returns the estimate of the partition's memory in kilobytes, at least 1.
     */
    int getKBytes()
    {
        // Divides by 1000 to match PartitionTable's limit checks: 65,600 bytes give 65.
        return Math.max(1, bytes / 1000);
    }
}
