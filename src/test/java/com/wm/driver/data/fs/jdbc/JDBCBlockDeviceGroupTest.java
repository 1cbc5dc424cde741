package com.wm.driver.data.fs.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.driver.data.fs.FSData;
import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** K14 block device extents as database rows, in an H2 in-memory database. */
class JDBCBlockDeviceGroupTest {

	@Test
	void extentTablesFormOneDevice() throws Exception {
		Properties p = new Properties();
		p.setProperty("fsdata.jdbc.driver", "org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after its last connection
		// closes, so the second group reads what the first one wrote.
		p.setProperty("fsdata.jdbc.url", "jdbc:h2:mem:fsdata;DB_CLOSE_DELAY=-1");
		p.setProperty("fsdata.jdbc.user", "sa");
		// A 64-byte block size makes the 40-byte write span more than one block.
		p.setProperty("fsdata.jdbc.blockSize", "64");
		FSData fs = new FSData(null);
		JDBCBlockDeviceGroup g = new JDBCBlockDeviceGroup(fs, "dev", null, false, p);
		g.createIBlockDevice(300);
		g.createIBlockDevice(200);
		byte[] data = "a run of bytes across blocks and extents".getBytes();
		// The write covers 280 to 319, crossing from the 300-byte first extent into the second.
		g.write(280, data, 0, data.length);
		g.close();

		JDBCBlockDeviceGroup again = new JDBCBlockDeviceGroup(fs, "dev", null, false, p);
		assertEquals(500, again.getLength());
		byte[] back = new byte[data.length + 2];
		// Reading 42 bytes from 279 takes in one byte before the data and one after it.
		again.read(279, back, 0, back.length);
		assertEquals(0, back[0]); // never written
		assertEquals(new String(data), new String(back, 1, data.length));

		// splitting drops the extents and makes equal new ones of the first extent's length
		IBlockDevice[] parts = again.splitExtent("dev_0000", 3);
		assertEquals(3, parts.length);
		// The first extent is 300 bytes long, so it splits into three parts of 100.
		assertEquals(100, parts[2].getLength());
		assertThrows(IOException.class, () -> again.renameExtent(null, "dev_0000", "x", p));
		again.deleteExtents();
		assertEquals(0, new JDBCBlockDeviceGroup(fs, "dev", null, false, p).getIBlockDevices().length);
	}

	@Test
	void extentsConnectWithoutAPasswordManager() throws Exception {
		Properties p = new Properties();
		p.setProperty("fsdata.jdbc.driver", "org.h2.Driver");
		p.setProperty("fsdata.jdbc.url", "jdbc:h2:mem:nopassman;DB_CLOSE_DELAY=-1");
		p.setProperty("fsdata.jdbc.user", "sa");
		// With no password manager, the group must connect using the properties alone.
		FSData fs = new FSData(null) {
			@Override
			public com.talrero.sc.security.passman.PasswordManager getPasswordManager() {
				return null;
			}
		};
		JDBCBlockDeviceGroup g = new JDBCBlockDeviceGroup(fs, "dev", null, false, p);
		g.createIBlockDevice(100);
		assertEquals(100, g.getLength());
		g.close();
	}
}
