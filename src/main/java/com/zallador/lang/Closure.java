package com.zallador.lang;

/**
 * A function object: takes an argument of type A and returns a result of type R.
 *
 * @param <A> argument type
 * @param <R> result type
 */
public interface Closure<A, R>
{
    /** Applies the function to arg. */
    R invoke(A arg);
}
