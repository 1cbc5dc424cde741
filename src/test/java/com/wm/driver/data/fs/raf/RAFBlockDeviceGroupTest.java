/*
 * Builds one block device from extent files sharing the prefix fsd in a temporary directory. Two
 * extents form one address space that a write can span; a read-only reopen finds the extents again
 * and deletes stray empty files, and deleteExtents removes every extent.
 */
package com.wm.driver.data.fs.raf;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.driver.data.fs.FSData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** K14 block device extents in files. */
class RAFBlockDeviceGroupTest {

	@Test
	void extentFilesFormOneDevice() throws Exception {
		File dir = Files.createTempDirectory("raf").toFile();
		FSData fs = new FSData(null);
		RAFBlockDeviceGroup g = new RAFBlockDeviceGroup(fs, "fsd", dir.getPath(), false, null);
		// Extents of 100000 and 50000 bytes give addresses 0 to 149999, so the write at 99500 puts
		// 500 bytes in each.
		g.createIBlockDevice(100000);
		g.createIBlockDevice(50000);
		byte[] data = new byte[1000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		g.write(99500, data, 0, data.length); // across the two extents
		// 149500 plus 1000 reaches 150500, past the end at 150000, so the write fails instead of
		// growing the device.
		assertThrows(IOException.class, () -> g.write(149500, data, 0, data.length));
		g.close();
		assertTrue(new File(dir, "fsd_0001").isFile());
		// This empty file is the one the read-only reopen is expected to delete.
		new File(dir, "empty").createNewFile();

		RAFBlockDeviceGroup ro = new RAFBlockDeviceGroup(fs, "fsd", dir.getPath(), true, null);
		assertFalse(new File(dir, "empty").exists(), "empty files are removed while locating");
		assertEquals(150000, ro.getLength());
		byte[] back = new byte[1000];
		assertEquals(1000, ro.read(99500, back, 0, back.length));
		assertArrayEquals(data, back);
		// A read starting exactly at the end returns -1.
		assertEquals(-1, ro.read(150000, back, 0, 1));
		assertThrows(IOException.class, () -> ro.write(0, data, 0, 1));
		assertThrows(IOException.class, () -> ro.createIBlockDevice(10));
		ro.close();

		RAFBlockDeviceGroup rw = new RAFBlockDeviceGroup(fs, "fsd", dir.getPath(), false, null);
		rw.deleteExtents();
		assertEquals(0, rw.getIBlockDevices().length);
		// After deleteExtents the directory is empty, because the stray empty file was already
		// removed.
		assertEquals(0, dir.list().length);
	}
}
