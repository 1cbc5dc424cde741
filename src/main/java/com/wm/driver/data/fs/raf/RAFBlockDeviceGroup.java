package com.wm.driver.data.fs.raf;

import com.wm.driver.data.fs.BlockDeviceGroup;
import com.wm.driver.data.fs.BufferedNativeBlockDev;
import com.wm.driver.data.fs.FSData;
import com.wm.io.IBlockDevice;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Overrides some BlockDeviceGroup methods to access extents as files.
 *
 */

public class RAFBlockDeviceGroup extends BlockDeviceGroup {

	
	/**
	 * Constructor for RAFBlockDeviceGroup.
	 * 
	 * @param fs FSData instance
	 * @param devGroup name of device group.
	 * @param baseName base location for extents.
	 * @param readonly if true, all mounted extents should be mounted readonly.
	 * @param prop optional configuration properties.
	 * @throws IOException 
	 */
	public RAFBlockDeviceGroup(FSData fs, String devGroup, String baseName, boolean readonly, Properties prop) throws IOException {
		super(fs,devGroup,baseName,readonly,prop);
	}

	/**
	 * Locate the names of the extents associated with the device
	 *  
	 * @param deviceName the base device name.
	 * @param baseName base directory for device extents.
	 * @param prop optional configuration properties.
	 * @return array of extent names or a zero length array if none are found.
	 */
	public String[] locateExtents(String deviceName, String baseName, Properties prop) {
		// Vector gives a synchronized list; the result is copied to an array, so callers never see
		// it.
		List<String> matchingFiles = new Vector<String>();
		File dev = new File(deviceName);
		// A deviceName that is not a directory, or does not exist, yields a zero length array.
		if (dev.isDirectory()) {
			String[] allFiles = dev.list();
			for (int i = 0; i < allFiles.length; i++) {
				File f = new File(dev, allFiles[i]);
				if (f.isFile()) {
					// Zero length files are deleted while scanning, so locating extents has a side
					// effect on the directory.
					if (f.length() == 0L) {
						f.delete();
					} else if (isExtent(allFiles[i])) {
						matchingFiles.add(allFiles[i]);
					}
				}
			}
		}
		return matchingFiles.toArray(new String[matchingFiles.size()]);
	}

	/**
	 * Open an extent from a base device name.
	 * 
	 * @param deviceName the base device name.
	 * @param extentName name of extent to open.
	 * @param mode file access mode, one of "r" or "rw".
	 * @param off offset for extent in device group.
	 * @param len length of extent in device group.
	 * @param prop optional configuration properties.
	 * @return IBlockDevice instance.
     * @exception IOException caller must handle
	 */
	public IBlockDevice openExtent(String deviceName, String extentName, String mode, long off, long len, Properties prop) throws IOException {

		// CONCERN: Set an org jvm prop "fsnobuf" to turn off buffering
		IBlockDevice dev = null;
		// The full extent path is deviceName, the platform separator, then extentName; no
		// normalisation is applied.
		String name = deviceName + File.separator + extentName;
		// Any value of fsnobuf, even an empty one, selects the unbuffered device; only absence of
		// the property enables buffering.
		if (System.getProperty("fsnobuf") != null) {
			dev = new RandomAccessBlockDev(name, mode, off, len);
		} else if (BufferedNativeBlockDev.hasSysLib()) {
			dev = new BufferedNativeBlockDev(name, mode, off, len);
		} else {
			dev = new BufferedRandomAccessBlockDev(name, mode, off, len);
		}
		return dev;
	}

	/**
	 * Create an extent associated with a base device name.
	 * @param devName the base device name.
	 * @param extentName name of extent to create.
	 * @param length length of extent in device group.
	 * @param prop optional configuration properties.
	 * @return IBlockDevice instance.
	 * @throws IOException caller must handle
	 */
	public IBlockDevice createExtent(String devName, String extentName, long length, Properties prop) throws IOException {

		// CONCERN: Set an org jvm prop "fsnobuf" to turn off buffering.
		IBlockDevice dev = null;
		String name = devName + File.separator + extentName;
		File d = null;
		char pathSep = File.separatorChar;
		char[] fs = new char[] {pathSep};
		// Only the last separator is used, so for "a/b/c" the parent directory "a/b" is created,
		// including nested ones.
		int idx = name.lastIndexOf(new String(fs));
		// An index of 0 means the path starts with the separator and has no parent to create, so
		// directory creation is skipped.
		if (idx > 0) {
			String dir = name.substring(0, idx);
			d = new File(dir);
			if (!d.exists()) {
				// The mkdirs result is not checked; a failure surfaces later when the device is
				// opened.
				d.mkdirs();
			}
			d = null;
		}
		// The device selection order matches openExtent, but a new extent always opens "rw" at
		// offset 0.
		if (System.getProperty("fsnobuf") != null) {
			dev = new RandomAccessBlockDev(name, "rw",0L,length);
		} else if (BufferedNativeBlockDev.hasSysLib()) {
			dev = new BufferedNativeBlockDev(name, "rw",0L,length);
		} else {
			dev = new BufferedRandomAccessBlockDev(name, "rw",0L,length);
		}
		return dev;
	}

	/**
	 * Remove an extent associated with a base device name.
	 * @param devName the base device name.
	 * @param extentName name of extent to remove.
	 * @param prop optional configuration properties.
	 * @throws IOException caller must handle
	 */
	public void removeExtent(String devName, String extentName, Properties prop) throws IOException {
		String name = devName + File.separator + extentName;
		File d = new File(name);
		// A missing extent is treated as already removed and raises no error.
		if (d.exists()) {
			boolean ret = d.delete();
			// File.delete reports failure only by returning false, so it is turned into an
			// IOException here.
			if (!ret) {
				throw new IOException("IOException removing extent "+name);
			}
		}
	}
	
	/**
	 * Rename an extent associated with a base device name.
	 * @param devName the base device name.
	 * @param extentName name of extent to rename.
	 * @param newExtentName new name of extent.
	 * @param prop optional configuration properties.
	 * @throws IOException caller must handle
	 */
	public void renameExtent(String devName, String extentName, String newExtentName, Properties prop) throws IOException {
		String name = devName + File.separator + extentName;
		String newname = devName + File.separator + newExtentName;
		File d = new File(name);
		File newd = new File(newname);
		// If the source extent does not exist the call silently does nothing.
		if (d.exists()) {
			// File.renameTo may fail when the target exists or lies on another file system; that
			// false result becomes an IOException.
			boolean ret = d.renameTo(newd);
			if (!ret) {
				throw new IOException("IOException renaming extent from "+name+" to "+newname);
			}
		}
	}
}
