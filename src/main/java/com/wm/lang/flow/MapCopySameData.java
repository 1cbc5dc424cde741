/*
 * Copies a value from a source path to a target path in the same pipeline, sizing the target's
 * array levels from the source's. It reads the source container, can check that the value really
 * exists, and derives a size for each target level from commonPath. It then builds the target
 * container and writes through MapWmPathUtil.setData. Finally it restores any table found at the
 * target path before the write.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.pluggable.WmIDataList;

public class MapCopySameData extends MapCopy
{
	/**
	 * Depth of the target path; it bounds the sizing loop in copy, so any expectedSize entry at or
	 * past it stays 0.
	 */
	int toDepth;

	public MapCopySameData(MapWmPathInfo fromPath, MapWmPathInfo toPath)
	{
		super(fromPath, toPath);
		toDepth = toPath.getPathDepth();
	}

	@Override
	public void copy(IData original, IData cloned)
	{
		MapError mapError = MapError.create(original);
		// Captured before the target container is built, so that recoverTable can put the table
		// back after the write.
		WmIDataList[] findTable = TableUtil.findTable(cloned, toPath.getPathItems(), cloned);
		MapFlatData pathContainer = fromProcessor.getPathContainer(cloned, cloned);
		IData sourceValues = null;
		if (pathContainer == null)
		{
			if (JournalLogger.isLogEnabled(19, 50, 6))
			{
				Object[] o = { toPath.getPathDisplayString(), fromPath.getPathDisplayString() };
				JournalLogger.log( 19, 50, 6, o );

				if(mapError != null)
				{
					mapError.logError("Copy", "(SDT-1) No source data available at" + fromPath.getPathID() );
				}
			}
			return;
		}
		
		// With the property off (it defaults to true), an existing container is not enough: at
		// least one source element must hold the value, or nothing is copied.
		if(!Config.getBooleanProperty(true,"watt.server.service.list.treatEmptyAsNull"))
		{
			Object[] data = pathContainer.getData();
			boolean isExisted = false;
			WmPathItemProcessor sProc = fromPath.getDataProcessor();
			int i = 0;
			for(i = 0; i < data.length; i++)
			{
				isExisted = sProc.find((IData)data[i]);
				if(isExisted)
					break;
			}
			if(!isExisted)
			{
				if(JournalLogger.isLogEnabledDebugPlus(2, 19, 50) )
				{
					Object[] o = { toPath.getPathDisplayString(), fromPath.getPathDisplayString() };
					JournalLogger.logDebugPlus(2,19, 50, o);
					
					if(mapError != null)
					{
						mapError.logError("Copy", "(Same Data) No source data available at" + fromPath.getPathID() );
					}
				}
				return;
			}
			
		}
		
		IData[] source = (IData[]) pathContainer.getData();
		int[] sourceSize = pathContainer.getSizes();
		int[] expectedSize = new int[commonPath.length];

		// Source sizes may cover fewer levels than the path depth, so depthDiff shifts the
		// commonPath indexes. Example: depth 3 with sizes {4,2} gives depthDiff 1, so
		// commonPath[i] = 2 reads sizes[1] = 2; a level marked -1 gets size 1.
		int depthDiff = fromPath.getPathDepth() - sourceSize.length;
		for (int i = 0; i < toDepth; i++)
		{
			if (commonPath[i] != -1)
			{
				expectedSize[i] = sourceSize[commonPath[i] - depthDiff];
			}
			else
			{
				expectedSize[i] = 1;
			}
		}

		pathContainer = toProcessor.createPathContainer(original, expectedSize, cloned);
		if (pathContainer == null) //let's just log
		{
			if(JournalLogger.isLogEnabled(20, 50, 6) )
			{
				Object[] o = { toPath.getPathDisplayString(), fromPath.getPathDisplayString() };
				JournalLogger.log( 20, 50, 6, o );
				if(mapError != null)
				{
					mapError.logError("Copy", "(SDT) Cannot create target data at" + toPath.getPathID() );
				}
			}
			return;
		}
		IData[] target = (IData[])pathContainer.getData();
		pathContainer.getSizes();
        MapWmPathUtil.setData(target, toPath.getDataProcessor(), source, fromPath.getDataProcessor(), true, mapError, cloned);
        if (findTable != null && findTable.length > 0)
		{
			TableUtil.recoverTable(original, toPath.getPathItems(), findTable, cloned);
		}
	}
}
