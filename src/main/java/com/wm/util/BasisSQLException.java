package com.wm.util;

import java.sql.SQLException;

/**
 * An SQLException that wraps the failure that stopped a database operation; its message is that
 * failure's text.
 */
public class BasisSQLException extends SQLException
{
    private static final long serialVersionUID = 1L;

    public BasisSQLException(Throwable t)
    {
        // A null cause gives an SQLException with neither message nor cause.
        super(t == null ? null : t.toString(), t);
    }
}
