package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A device made of numbered extents used one after the other: extent 0 holds the first bytes,
 * extent 1 the bytes after it, and so on. Extent i of group "g" is named "g_000i" (at least four
 * digits). Subclasses say where extents live (files, database tables) by locating, opening,
 * creating, removing and renaming them under the group's base location.
 */
public abstract class BlockDeviceGroup implements IBlockDevice {

	protected FSData fs;
	protected Properties _prop;
	protected final String _devGroup;
	protected final String _baseName;
	protected final boolean _readonly;

	/**
	 * devices, names and offsets always have the same size and the same order. offsets[i] is the
	 * sum of the lengths of the extents before i.
	 */
	private final List<IBlockDevice> devices = new ArrayList<IBlockDevice>();
	private final List<String> names = new ArrayList<String>();
	/** start of each extent within the group, parallel to devices */
	private final List<Long> offsets = new ArrayList<Long>();

	/**
	 * Opens the extents found under the base location, in the order of their numbers.
	 *
	 * @param fs data store that owns the group
	 * @param devGroup name of the group, the prefix of its extent names
	 * @param baseName base location of the extents (a directory for files)
	 * @param readonly open every extent read-only and allow no new ones
	 * @param prop optional configuration properties
	 */
	protected BlockDeviceGroup(FSData fs, String devGroup, String baseName, boolean readonly, Properties prop) throws IOException {
		this.fs = fs;
		this._devGroup = devGroup;
		this._baseName = baseName;
		this._readonly = readonly;
		this._prop = prop != null ? prop : new Properties();
		// The TreeMap orders extents by number, not by listing order, so "g_0010" follows
		// "g_0009". Names with equal numbers, such as "g_0003" and "g_00003", keep only the last
		// one seen.
		TreeMap<Integer, String> found = new TreeMap<Integer, String>();
		for (String name : locateExtents(baseName, devGroup, _prop))
			found.put(extentIndex(name), name);
		for (String name : found.values()) {
			// Each extent starts where the previous one ends. A gap in the numbering leaves no
			// hole in the positions.
			long off = getLength();
			add(name, openExtent(baseName, name, readonly ? "r" : "rw", off, 0L, _prop), off);
		}
	}

	/** Names of the extents of this group found under the base location. */
	public abstract String[] locateExtents(String deviceName, String baseName, Properties prop);

	/** Opens an existing extent; a length of 0 takes the length the extent has. */
	public abstract IBlockDevice openExtent(String deviceName, String extentName, String mode, long off, long len, Properties prop) throws IOException;

	/** Creates an extent of the given length. */
	public abstract IBlockDevice createExtent(String devName, String extentName, long length, Properties prop) throws IOException;

	public abstract void removeExtent(String devName, String extentName, Properties prop) throws IOException;

	public abstract void renameExtent(String devName, String extentName, String newExtentName, Properties prop) throws IOException;

	/** Name of extent number i, such as "g_0003". */
	public String formatExtentName(int i) {
		// Padding makes at least four digits but never cuts: 12 gives "g_0012" and 12345 gives
		// "g_12345".
		return _devGroup + "_" + String.format("%04d", i);
	}

	/** True when the name is the name of an extent of this group. */
	public boolean isExtent(String name) {
		return extentIndex(name) >= 0;
	}

	private int extentIndex(String name) {
		String prefix = _devGroup + "_";
		if (name == null || !name.startsWith(prefix))
			return -1;
		String num = name.substring(prefix.length());
		// Fewer than four digits ("g_12") is not an extent. Digits beyond the int range give -1
		// through NumberFormatException.
		if (num.length() < 4 || !num.matches("\\d+"))
			return -1;
		try {
			return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void add(String name, IBlockDevice dev, long off) {
		names.add(name);
		devices.add(dev);
		offsets.add(off);
	}

	/** The opened extents in order. */
	public IBlockDevice[] getIBlockDevices() {
		return devices.toArray(new IBlockDevice[0]);
	}

	/**
	 * Appends a new extent of the given length to the end of the group.
	 * @throws IOException when the group is read-only or the extent cannot be created
	 */
	public IBlockDevice createIBlockDevice(long len) throws IOException {
		if (_readonly)
			throw new IOException("Device group " + _devGroup + " is read-only");
		long off = getLength();
		// The new number is the count of open extents; with three open, the new one is "g_0003".
		String name = formatExtentName(devices.size());
		IBlockDevice dev = createExtent(_baseName, name, len, _prop);
		add(name, dev, off);
		return dev;
	}

	/**
	 * Closes and removes every extent of the group, leaving it empty.
	 */
	public void deleteExtents() throws IOException {
		if (_readonly)
			throw new IOException("Device group " + _devGroup + " is read-only");
		// Extents are removed from the last back, so the three lists stay in step. If a close or
		// remove throws, that extent and all before it stay listed.
		for (int i = devices.size() - 1; i >= 0; i--) {
			devices.get(i).close();
			removeExtent(_baseName, names.get(i), _prop);
			devices.remove(i);
			names.remove(i);
			offsets.remove(i);
		}
	}

	public long getLength() throws IOException {
		int n = devices.size();
		// For example, extents of 100 and 50 bytes at offsets 0 and 100 give a length of 150.
		return n == 0 ? 0L : offsets.get(n - 1) + devices.get(n - 1).getLength();
	}

	public int read(long pos, byte[] buf, int off, int len) throws IOException {
		long total = getLength();
		if (pos >= total)
			return -1;
		int done = 0;
		// A read may span extents. With extents of 100 and 50 bytes, 20 bytes at position 90 come
		// as 10 from extent 0 at 90 and 10 from extent 1 at 0. It returns -1 only at or past the
		// end, and fewer bytes if an extent reads nothing.
		while (done < len && pos + done < total) {
			int i = extentAt(pos + done);
			long rel = pos + done - offsets.get(i);
			int n = (int) Math.min(len - done, devices.get(i).getLength() - rel);
			int r = devices.get(i).read(rel, buf, off + done, n);
			if (r <= 0)
				break;
			done += r;
		}
		return done;
	}

	public void write(long pos, byte[] buf, int off, int len) throws IOException {
		// A write never grows the group; space comes only from createIBlockDevice.
		if (pos < 0 || pos + len > getLength())
			throw new IOException("Write of " + len + " bytes at " + pos + " is beyond the end of device group " + _devGroup);
		int done = 0;
		while (done < len) {
			int i = extentAt(pos + done);
			long rel = pos + done - offsets.get(i);
			int n = (int) Math.min(len - done, devices.get(i).getLength() - rel);
			devices.get(i).write(rel, buf, off + done, n);
			done += n;
		}
	}

	/** Index of the extent holding group position pos, which lies inside the group. */
	private int extentAt(long pos) throws IOException {
		for (int i = devices.size() - 1; i >= 0; i--) {
			// The search runs from the last extent. An extent of length 0 holds no position and is
			// passed over.
			if (pos >= offsets.get(i) && devices.get(i).getLength() > 0)
				return i;
		}
		throw new IOException("Position " + pos + " is outside device group " + _devGroup);
	}

	public void flush() throws IOException {
		for (IBlockDevice dev : devices)
			dev.flush();
	}

	public void close() throws IOException {
		IOException first = null;
		// Every extent is closed even after a failure; only the first exception is thrown.
		for (IBlockDevice dev : devices) {
			try {
				dev.close();
			} catch (IOException e) {
				if (first == null)
					first = e;
			}
		}
		if (first != null)
			throw first;
	}
}
