package com.wm.lang.schema.util;

import java.util.LinkedHashSet;

/**
 * A set of schema names (QNames, strings...) whose methods are synchronized, so one set can be
 * shared by threads that validate against the same schema. Members keep their insertion order.
 * {@link HashSetUnsync} is the same set without the locking.
 */
public class HashSet implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	protected LinkedHashSet<Object> _set;

	public HashSet()
	{
		_set = new LinkedHashSet<Object>();
	}

	/**
	 * Creates a set sized for about initialCapacity members.
	 */
	public HashSet(int initialCapacity)
	{
		// A zero or negative capacity becomes 1, since LinkedHashSet rejects a negative one.
		_set = new LinkedHashSet<Object>(Math.max(initialCapacity, 1));
	}

	/**
	 * Adds the object; returns true when it was not yet a member.
	 */
	public synchronized boolean add(Object o)
	{
		return _set.add(o);
	}

	public synchronized boolean contains(Object o)
	{
		return _set.contains(o);
	}

	public synchronized int size()
	{
		return _set.size();
	}

	/**
	 * Returns an iterator over a snapshot of the members, so the set may change while it is used.
	 */
	public synchronized Iterator iterator()
	{
		// The copy is taken under the lock, and the iterator holds no lock. Later adds are not
		// seen, and no ConcurrentModificationException can arise.
		return new SnapshotIterator(_set.toArray());
	}

	public synchronized Object[] toArray()
	{
		return _set.toArray();
	}

	/**
	 * Copies the members into an array of the runtime type of the argument, as
	 * java.util.Collection.toArray(Object[]) does.
	 */
	public synchronized <T> T[] toArray(T[] a)
	{
		return _set.toArray(a);
	}

	@Override
	public synchronized String toString()
	{
		return _set.toString();
	}

	/**
	 * Walks an array copy of the members.
	 */
	class SnapshotIterator implements Iterator
	{
		private final Object[] _members;
		/**
		 * Index of the next member to return; starts at 0.
		 */
		private int _next;

		SnapshotIterator(Object[] members)
		{
			_members = members;
		}

		public boolean hasNext()
		{
			return _next < _members.length;
		}

		public Object next()
		{
			// Past the end throws, as java.util.Iterator requires, instead of an
			// ArrayIndexOutOfBoundsException.
			if (_next >= _members.length)
				throw new java.util.NoSuchElementException();
			return _members[_next++];
		}
	}
}
