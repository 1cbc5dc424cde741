package com.wm.lang.schema.util;

/**
 * A {@link HashSet} without locking, for sets that only one thread uses (for example the type
 * hierarchy of a datatype while it is being built).
 */
public class HashSetUnsync extends HashSet
{
	private static final long serialVersionUID = 1L;

	public HashSetUnsync()
	{
		super();
	}

	/**
	 * Every method of HashSet is overridden without synchronized. A method added there must be
	 * overridden here too, or this set will lock.
	 */
	@Override
	public boolean add(Object o)
	{
		return _set.add(o);
	}

	@Override
	public boolean contains(Object o)
	{
		return _set.contains(o);
	}

	@Override
	public int size()
	{
		return _set.size();
	}

	@Override
	public Iterator iterator()
	{
		return new SnapshotIterator(_set.toArray());
	}

	@Override
	public Object[] toArray()
	{
		return _set.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a)
	{
		return _set.toArray(a);
	}
}
