/*
 * Stand-in for the commercial JDBC driver's embedded-connection extension
 * (com.ddtek.jdbc.extensions.ExtEmbeddedConnection), which no package registry serves. Only the
 * connections of that driver implement it; with any other driver the project's instanceof test is
 * simply false.
 */
package com.ddtek.jdbc.extensions;

/**
 * A connection of an OEM-embedded driver, which must be unlocked with the OEM's name before use.
 */
public interface ExtEmbeddedConnection {

	/**
	 * Unlocks the connection for the named OEM; returns whether it was unlocked.
	 */
	public boolean unlock(String oemName);
}
