/*
 * Configuration contract for one named database function, convertible to and from IData. It names
 * the connection pool alias it draws connections from and holds auto-commit, statement caching,
 * isolation level, description and fail-fast settings. copy takes its settings from another
 * instance.
 */
package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;

public interface IJDBCFunctionConfig extends IDataPortable{

	public void setFromData (IData data);
    public IData getAsData();

    public String getName();
    public void setName(String name);

    public String getConnPoolAlias();
    public void setConnPoolAlias(String poolAlias);

    public void setAutoCommit( boolean autoCommit );
    public boolean isAutoCommit();

    public void setStmtCache(boolean stmtCache);
    public boolean isStmtCacheEnabled();

    public int getIsolationLevel();
    public void setIsolationLevel(int isolationLevel);

    public String getDescription();
    public void setDescription(String description);

    // copies the settings of an existing function configuration
    public void copy(IJDBCFunctionConfig fconfig);
	
	// JDBC fail-fast
    public boolean isFailFastModeEnabled();
	/**
	 * Fail-fast has two independent flags, enabled and exposed, each with its own setter.
	 */
	public void setFailFastMode(boolean failFastEnabled);
	public boolean isFailFastExposed();
	public void setFailFastExposed(boolean isFailFastExposed);
}
