package com.zallador.is.multipart;

import java.util.HashMap;
import java.util.Optional;

/**
 * HashMap of strings whose put, get, containsKey and remove lower-case the key first, so "Name"
 * and "NAME" share one entry. A null key stays null.
 */
class CaseInsensitiveMap extends HashMap<String, String>
{


    @Override
    public String put( String key, String value )
    {
        return super.put( Optional.ofNullable( key ).map( String::toLowerCase ).orElse( null ), value );
    }

    /**
     * These overloads take a String. A call made through a Map or Object-typed reference reaches
     * HashMap's own get, containsKey or remove, which leave the key's case unchanged.
     */
    public String get( String key )
    {
        return super.get( Optional.ofNullable( key ).map( String::toLowerCase ).orElse( null ) );
    }

    public boolean containsKey( String key )
    {
        return super.containsKey( Optional.ofNullable( key ).map( String::toLowerCase ).orElse( null ) );
    }

    public String remove( String key )
    {
        return super.remove( Optional.ofNullable( key ).map( String::toLowerCase ).orElse( null ) );
    }
}
