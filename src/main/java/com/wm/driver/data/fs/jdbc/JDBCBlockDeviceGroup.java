/*
 * Maps each extent operation of a block device group onto a JDBCBlockDev, so extents are opened,
 * created and dropped through a JDBC-backed device rather than through files. Existing extents are
 * found by probing successive indexed names until one fails to open. Splitting reads the current
 * extent length, deletes the existing extents and recreates the requested number of equal-sized
 * ones.
 */
package com.wm.driver.data.fs.jdbc;

import com.wm.driver.data.fs.BlockDeviceGroup;
import com.wm.driver.data.fs.FSData;
import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// Block device group whose extents are stored through JDBC.
public class JDBCBlockDeviceGroup extends BlockDeviceGroup {
	  public JDBCBlockDeviceGroup(FSData fs, String devGroup, String baseName,
			        boolean readonly, Properties prop)
					    throws IOException {
		      super(fs, devGroup, baseName, readonly, prop);
		    }

	  // Method for locating extents for the base name
	  public String[] locateExtents(String deviceName, String baseName, Properties prop) {
		        List<String> matchingFiles = new ArrayList<String>();
		        boolean found = true;
		        for (int i = 0; found; i++) {
		            String extentName   = formatExtentName( i );
		            try
				{
		            		JDBCBlockDev jbd =  new JDBCBlockDev( fs, extentName, "r", 0, 0, prop, false);
		               	jbd.close();
		            		matchingFiles.add(extentName);
				}
			   catch (IOException ex)
		           {
				 found=false;
		            }
			}
		        return matchingFiles.toArray(new String[matchingFiles.size()]);
		    }

	  public IBlockDevice openExtent(String deviceName, String extentName,
	    	  String mode, long off, long len, Properties prop) throws IOException {
	    return new JDBCBlockDev(fs, extentName, mode, off, len, prop,false);
	  }
	  public IBlockDevice createExtent(String devName, String extentName,
			        long length, Properties prop)
					    throws IOException {
		      // Unlike the open and remove paths, this passes true as the last constructor
		      // argument and uses the requested length.
		      JDBCBlockDev dev = new JDBCBlockDev(fs, extentName, "rw", 0, length, prop,true);
		      return dev;
		    }

	  public void removeExtent(String devName, String extentName,
			        Properties prop)
					    throws IOException {
		      // The extent is opened read-write so it can be dropped, then closed.
		      JDBCBlockDev dev = new JDBCBlockDev(fs, extentName, "rw", 0, 0, prop,false);
		      dev.drop();
		      dev.close();		  
	  }

	  public void renameExtent(String devName, String extentName, String newExtentName,
			        Properties prop)
					    throws IOException {
			throw new IOException("JDBCBlockDeviceGroup renameExtent not yet implemented");
		    }

	  public IBlockDevice[] splitExtent(String extentName, int regions) throws IOException {
		      IBlockDevice ibd = null;
		      // Already split into the requested count, so the current devices are returned
		      // unchanged.
		      if( getIBlockDevices().length == regions ) {
		          return getIBlockDevices();
		      }

		      ibd = new JDBCBlockDev( fs, extentName, "r", 0, 0, _prop);
		      long len = ibd.getLength();
		      ibd.close();
		      deleteExtents();

		      // Each new device gets the integer quotient len / regions, so 10 bytes over 3
		      // regions gives three extents of length 3.
		      while( getIBlockDevices().length < regions ) {
		          createIBlockDevice( len / regions );
		      }

		      return getIBlockDevices();
		  }
}
