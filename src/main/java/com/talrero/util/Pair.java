package com.talrero.util;

import java.util.Objects;

/**
 * Two values held together, such as the key and value of an IData entry.
 */
public final class Pair<A, B> {

    private final A first;
    private final B second;

    /**
     * Private, so instances come only from create.
     */
    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    public boolean equals(Object o) {
        // Equal by value, with null equal to null. Type arguments play no part, since they are
        // erased.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    public int hashCode() {
        // Consistent with equals: equal pairs give equal hash codes.
        return Objects.hash(first, second);
    }

    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
