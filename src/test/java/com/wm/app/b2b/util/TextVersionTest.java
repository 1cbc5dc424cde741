/*
 * Checks VersionInfo's compatibility verdict and feature text for a pair of version numbers,
 * VersionComparator's ordering of dotted version strings, and how Text indents and unindents
 * multi-line strings.
 */
package com.wm.app.b2b.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.VersionComparator;

import org.junit.jupiter.api.Test;

/** Jobs C12 (version compatibility) and C13 (indent and unindent). */
class TextVersionTest
{
    /**
     * Expected strings are built with the platform line separator because Text ends every output
     * line with it, including the last.
     */
    private static final String NL = System.getProperty("line.separator");

    @Test
    void c12CompatibleVersionsListTheNewFeaturesAndOthersAreRejected()
    {
        // Equal numbers are compatible and report no new features, (11, 10) is compatible with a
        // non-empty feature list, and (12, 10) is refused, with its feature text being the
        // incompatibility message.
        VersionInfo same = new VersionInfo(11, 11);
        assertTrue(same.versionsCompatible());
        assertEquals("", same.getFeatureInfo());
        VersionInfo newerDeveloper = new VersionInfo(11, 10);
        assertTrue(newerDeveloper.versionsCompatible());
        assertTrue(newerDeveloper.getFeatureInfo().length() > 0);
        VersionInfo tooOld = new VersionInfo(12, 10);
        assertFalse(tooOld.versionsCompatible());
        assertEquals(tooOld.getVersionsIncompatibleMsg(), tooOld.getFeatureInfo());
        VersionComparator vc = new VersionComparator();
        assertTrue(vc.compare("10.15.0.1", "10.3") > 0);
        assertEquals(0, vc.compare("11.1", "11.1"));
    }

    @Test
    void c13IndentsUnindentedTextAndRemovesCommonIndent()
    {
        // With no prefix argument, each line gains two tabs and keeps its own leading spaces, and
        // a separator is appended after the last line.
        assertEquals("\t\ta" + NL + "\t\t  b" + NL, Text.indent("a" + NL + "  b"));
        assertEquals("  a" + NL + "  b" + NL, Text.indent("  a" + NL + "  b", ">"));
        // Unindent strips the four spaces common to both non-blank lines, so b keeps its extra
        // two, and the empty last line survives.
        assertEquals("a" + NL + "  b" + NL + "" + NL, Text.unindent("    a" + NL + "      b" + NL + NL));
    }
}
