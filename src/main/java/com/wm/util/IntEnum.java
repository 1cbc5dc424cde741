package com.wm.util;

import java.util.HashMap;

/**
 * Allows you to create an integer enumeration sequence.
 * This is a helper class to allow specification of contiguous integers
 *  or of bitsets.
 */
public class IntEnum {
    /**
     * In scalar mode the next value is the last plus one; in exponent mode it is doubled, for bit
     * flags. Starting at 1 in exponent mode gives 1, 2, 4, 8.
     */
    public static final int	MODE_SCALAR = 0;
    public static final int	MODE_EXPONENT = 1;

    private int mode;
    private int nextInt = 1;
    /**
     * Holds both name to Integer and Integer to name, so one map serves both lookups; a name
     * reused with a new value leaves the old reverse entry behind.
     */
    HashMap entries = new HashMap( 11 );

    public IntEnum()
    {
      this( MODE_SCALAR );
    }

    public IntEnum( int m )
    {
      mode = m;
    }

    public IntEnum( int m, int base )
    {
      mode = m;
      nextInt = base;
    }

    public int addInt( String name, int entry )
    {
        Integer i = Integer.valueOf( entry );

        entries.put( name, i );
        entries.put( i, name );

        // The sequence continues from the explicit entry, not from the previous counter. Adding 10
        // in scalar mode makes the next value 11.
        nextInt = entry;
        if ( mode == MODE_SCALAR )
           ++nextInt;
        else if ( mode == MODE_EXPONENT )
           nextInt *= 2;
        return entry;
    }

    /**
     * Same as {@link #nextInt(String)}.
     */
    public int getNextInt(String name)
    {
        return nextInt( name );
    }

    /**
     * Yields integer and stores into table at integer locus.
     */
    public int nextInt( String name )
    {
        return addInt( name, nextInt );
    }

    /**
     * Returns the integer stored for the name, else the name parsed as an
     * integer, else the default.
     */
    public int getInt( String name, int def )
    {
        if (name == null)
          return def;

        Integer i = (Integer)entries.get( name );
        // Unknown names fall back to a numeric parse, so "42" returns 42 even if never added;
        // other text returns def.
        if (i == null) {
          try {
            return Integer.parseInt(name);
          } catch (Exception e) {
            return def;
          }
        }

        return i.intValue();
    }

    public String getString(int num, String def)
    {
      String s = (String)entries.get(num);
      if (s == null)
        return (def);
      else
        return s;
    }
}
