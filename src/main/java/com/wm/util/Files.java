package com.wm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-file operations: read, write, copy, back up and remove a directory tree.
 */
public final class Files
{
    private Files()
    {
    }

    /** Returns the content of f. */
    public static byte[] readFully(File f) throws IOException
    {
        try (InputStream in = new FileInputStream(f))
        {
            return Streams.readFully(in);
        }
    }

    /** Replaces the content of f with data, creating f if needed. */
    public static void write(File f, byte[] data) throws IOException
    {
        try (OutputStream out = new FileOutputStream(f))
        {
            out.write(data);
        }
    }

    /**
     * Copies the file src to dst (replacing it; into it when dst is a directory) and gives the
     * copy the modification time of src. Returns false when src is not a file.
     */
    public static boolean copy(File src, File dst) throws IOException
    {
        if (src == null || !src.isFile())
            return false;
        // When dst is a directory, the copy keeps the name of src inside it.
        if (dst.isDirectory())
            dst = new File(dst, src.getName());
        // The path is made absolute first, so a bare file name still has a parent.
        File parent = dst.getAbsoluteFile().getParentFile();
        // The result of mkdirs is not checked. When it fails, FileOutputStream throws on opening
        // dst.
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
        {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        }
        // The time is set after both streams are closed, so no later write changes it. The result
        // is not checked.
        dst.setLastModified(src.lastModified());
        return true;
    }

    /**
     * Copies the file trg to the same name with ".bak" appended, replacing an older backup. A
     * file that does not exist is not backed up.
     */
    public static void backup(File trg) throws IOException
    {
        if (trg != null && trg.isFile())
            copy(trg, new File(trg.getPath() + ".bak"));
    }

    /**
     * Removes d with all the files and directories below it (a plain file is just deleted).
     * Returns true when d no longer exists.
     */
    public static boolean rmrf(File d) throws IOException
    {
        if (d == null || !d.exists())
            return true;
        // A symbolic link to a directory is deleted as a link, not followed, so files outside the
        // tree are kept.
        if (d.isDirectory() && !java.nio.file.Files.isSymbolicLink(d.toPath()))
        {
            File[] children = d.listFiles();
            // listFiles gives null when the directory cannot be listed; the delete below then
            // fails on a non-empty directory.
            if (children != null)
                for (File c : children)
                    rmrf(c);
        }
        // Also true when d vanished in the meantime.
        return d.delete() || !d.exists();
    }
}
