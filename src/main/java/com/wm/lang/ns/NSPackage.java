package com.wm.lang.ns;

/**
 * A package: the unit that holds namespace nodes on disk and is loaded, enabled and exported as
 * a whole. Packages whose names start with "Wm" are system packages.
 */
public class NSPackage {

    private final String name;

    protected NSPackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** True for the packages that ship with the server (names beginning with "Wm"). */
    public boolean isSystemPackage() {
        // The prefix test is case-sensitive, so a name such as "wmTools" is not a system package.
        return name != null && name.startsWith("Wm");
    }

    @Override
    public boolean equals(Object o) {
        // Two packages are equal when they carry the same non-null name.
        return o instanceof NSPackage && name != null && name.equals(((NSPackage) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
