/*
 * Holds a constant value to write at one pipeline path and writes it on each set call. The
 * constructor converts the value for the path and records its kind and dimension. set builds a
 * fresh RunTimeMapSet, which clones the value and finds %path% references in it. When substitution
 * is on, it replaces them from the source pipeline or from global variables before writing.
 * parseVars, processPath and substituteVars form the template chain: text is split into
 * alternating literal and path tokens, paths become MapWmPathInfo objects, and the string is
 * rebuilt with the values.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.GlobalVariables;
import com.wm.util.Values;

import java.util.Vector;

/**
 * The data will be set to the pipeline when set() method is invoked
 *
 */
public class MapSet
{
	Object data;
	boolean variables;
	boolean globalVariables;
	boolean overwrite;
	int dataType;
	int dataDim;
	MapWmPathInfo mapPath;
	MapPathProcessorIf pathProcessor;
	String targetName;
	int targetType;
	int targetDim;

	public MapSet(Object data, boolean variables, boolean overwrite, MapWmPathInfo mapPath)
	{
		this(data, variables, false, overwrite, mapPath);
	}

	public MapSet(Object data, boolean variables, boolean globalVariables, boolean overwrite, MapWmPathInfo mapPath)
	{
		this.mapPath = mapPath;
		this.variables = variables;
		this.globalVariables = globalVariables;
		this.overwrite = overwrite;
		this.data = mapPath.convertData(data);
		targetName = mapPath.getDataName();
		targetType = mapPath.getDataType();
		targetDim = mapPath.getDataDimension();
		
		// set the mapPath to BestEffort completely
		mapPath.setBestEffort(true);
        // Created after best effort is switched on, so the processor is built from the updated
        // path.
        pathProcessor = MapPathProcessorFactory.create(mapPath);
		init();
	}
	
	private void init()
	{
		// Null data leaves dataType and dataDim at 0. String[], String[][] and IData[] are tested
		// before Object[] because they are also Object[]. Any other object array gets type 3,
		// dimension 1, and any other value gets type 3, dimension 0.
		if(data != null)
		{
			if (data instanceof String )
			{
				dataType = 1;
				dataDim = 0;
			}
			else if (data instanceof String[])
			{
				dataType = 1;
				dataDim = 1;
			}
			else if (data instanceof String[][])
			{
				dataType = 1;
				dataDim = 2;
			}
			else if (data instanceof IData)
			{
				dataType = 2;
				dataDim = 0;
			}
			else if (data instanceof IData[])
			{
				dataType = 2;
				dataDim = 1;
			}
			else if (data instanceof Object[])
			{
				dataType = 3;
				dataDim = 1;
			}
			else
			{
				dataType = 3;
				dataDim = 0;
			}
		}
	}

	public void set(IData pipeline, IData source, FlowState fs) throws Exception
	{
		// A new runtime object per call means substitutions made in one run are not carried into
		// the next.
		RunTimeMapSet rt = new RunTimeMapSet();
		rt.set(pipeline, source, fs);
	}

	public static String substituteVars(Object[] list, IData pipeline)
	{
		StringBuffer sb = new StringBuffer();

		// The list alternates literal and path, so only the even-length prefix is walked in pairs,
		// and a trailing literal is appended afterwards. Example: {"Hi ", path name, "!"} with
		// name "Bob" gives "Hi Bob!"; a value that is not a String puts the path back between
		// percent signs.
		int length = list.length / 2 * 2;
		for (int i = 0; i < length;)
		{
			sb.append((String)list[i++]);
			MapWmPathInfo pathInfo = (MapWmPathInfo)list[i++];
			Object ob = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
			if (ob instanceof String)
			{
				sb.append((String)ob);
			}
			else
			{
				// restore the % pattern
				sb.append("%" + pathInfo.path + "%");
			}
		}
		if (list.length / 2 * 2 != list.length)
			sb.append((String)list[list.length - 1]);

		return sb.toString();
	}

	public static String substituteVars(Object[] list, IData pipeline, FlowState fs, boolean variables, boolean globalVariables)
	{
		StringBuffer sb = new StringBuffer();

		int length = list.length / 2 * 2;
		for (int i = 0; i < length;)
		{
			sb.append((String)list[i++]);
			boolean replaced = false;
			MapWmPathInfo pathInfo = (MapWmPathInfo)list[i++];
			// Pipeline values win over global variables; a global variable is tried only when the
			// pipeline gave no String.
			if(variables)
			{
				Object ob = IDataWmPathProcessor.getNode(pipeline, pathInfo.getPathItems());
				if (ob instanceof String)
				{
					sb.append((String)ob);//variables should be in front
					replaced = true;
				}
			}
			if(!replaced)
			{
				if(globalVariables)
				{
					String path = pathInfo.path;
					String value = GlobalVariables.getInstance().getDecryptedValue(path);
					// A missing global variable sets an error exit on the flow state when one is
					// given, yet the text still gets the %path% pattern back.
					if(null != value)
					{
						sb.append(value);
						replaced = true;
					}
					else if(null != fs)
					{
						// no global variable exists with this path
						setError( fs, FlowExceptionBundle.GLOBAL_VARIABLE_DOES_NOT_EXIST, new Object[] { path } );
					}
				}
			}
			if(!replaced)
			{
				// restore the % pattern
				sb.append("%" + pathInfo.path + "%");
			}
		}
		if (list.length / 2 * 2 != list.length)
			sb.append((String)list[list.length - 1]);

		return sb.toString();
	}

	public static String[] parseVars(String text)
	{
		// Returns null for null text, for text without any ASCII or fullwidth percent sign, and
		// for text that yields no variable.
		if (text == null)
			return null;
		if (text.indexOf('%') < 0 && text.indexOf('\uFF05') < 0)
			return null;

		// Paths are enclosed within % signs. In order to get a % character in the output,
		// you have to specify two % characters in a row.
		// e.g. "customers/@id%% has no accounts.%\n%noaccounts/@id%"
		Vector tokens = new Vector();
		// Example: "a%x%b" opens at 1 and closes at 3, which adds "a" and "x"; the tail then adds
		// "b", giving {"a","x","b"}. "%x%" gives {"","x",""}.
		int index = 0;
		int last = 0;
		int flag = 0;

		while (true)//for entire string
		{
			int begin = -1;
			while (true) //find the opening %
			{
				// Finds the nearest percent sign of either kind; a pair of adjacent signs is
				// skipped and stays inside the literal text.
				int single_percent = text.indexOf('%', index);
				int double_percent = text.indexOf('\uFF05', index);//EF BC 85

				if( (single_percent < double_percent && single_percent != -1) || double_percent == -1 )
				{
					begin = single_percent;
				}
				else if( ( double_percent < single_percent && double_percent != -1 ) || single_percent == -1 )
				{
					begin = double_percent;
				}

				if (begin < 0)//can't find %
					break;

				if(begin + 1 < text.length() && (text.charAt(begin+1) == '%' || text.charAt(begin+1) == '\uFF05'))//%% or ％％
				{
					index = begin + 2;
					begin = -1;
					continue;
				}
				else
				{
					break;//found
				}
			}

			if (begin < 0)//The last one was not one single variable
				break;

			// A sign as the last character opens no variable. last moves to the end, so the text
			// from flag onward, sign included, is added as the trailing literal.
			if (begin + 1 >= text.length())
			{
				last = text.length();
				break;
			}

			int end = -1;
			index = begin + 1;

			while (true) // find the closing %
			{
				// The closing sign is the next ASCII percent sign; the fullwidth one is used only
				// when no ASCII one follows. With no closing sign the loop ends, and the text from
				// last onward becomes the trailing literal.
				end = text.indexOf('%', index);
				if( end >= 0 )
					break;
				end = text.indexOf('\uFF05', index);
				if( end < 0 )
					break;
				else
					break;
			}

			if (end < 0)
			{
				break;
			}

			// A variable at the start, or right after another, gets an empty literal, which keeps
			// literals at even indexes and paths at odd ones.
			if (begin == last)
			{
				tokens.addElement(new String());
			}
			else
			{
				tokens.addElement(text.substring(last, begin));
			}
			tokens.addElement(text.substring(begin + 1, end));
			index = end + 1;
			last = index;
			flag = index;

			if (index >= text.length())
			{
				break;
			}
		}// End for entire string

		if (last < text.length() && tokens.size() > 1)
		{
			tokens.addElement(text.substring(last));
		}
		
		if(last == text.length() && tokens.size() > 1 )
		{
			tokens.addElement(text.substring(flag, last));
		}

		if (tokens.size() < 2)
			return null;
		else
		{
			return (String[]) tokens.toArray(new String[tokens.size()]);
		}
	}

	public static Object[] processPath(String[] list)
	{
		if (list == null || list.length < 1)
			return null;
		// The result mirrors the token list: even slots keep literals, odd slots become
		// MapWmPathInfo objects, and an odd-length list keeps its trailing literal.
		Object[] result = new Object[list.length];
		int length = list.length / 2 * 2;
		for (int i = 0; i < length; i = i + 2)
		{
			result[i] = list[i];
			result[i + 1] = MapWmPathInfo.create(list[i + 1]);
		}
		if (list.length / 2 * 2 != list.length)
		{
			result[result.length - 1] = list[list.length - 1];
		}
		return result;
	}

	/**
	 * Per-call state for one set: clonedData is the value to write and subList the variable
	 * references found in it. For String data, subList is the flat literal/path list. For arrays
	 * and IData, each entry is {container, position, processed list}, where position is an Integer
	 * index for String[] or a WmPathItem key for IData.
	 */
	class RunTimeMapSet
	{
		Object clonedData;
		Object[] subList;

		public RunTimeMapSet()
		{
			clonedData = MapUtil.cloneData(data);
			// Without either kind of substitution, or with null data, the clone is written as it
			// is.
			if (!variables && !globalVariables || data == null)
				return;

			if (data instanceof String)
			{
				String[] find = MapSet.parseVars((String)clonedData);
				subList = MapSet.processPath(find);
				return;
			}

			// The containers recorded are the ones inside clonedData, so substitute edits the
			// clone in place.
			Vector vars = new Vector();

			if (clonedData instanceof String[])
				seekVariables(vars, (String[])clonedData);
			else if (clonedData instanceof String[][])
				seekVariables(vars, (String[][])clonedData);
			else if (clonedData instanceof IData)
				seekVariables(vars, (IData)clonedData);
			else if (clonedData instanceof IData[])
				seekVariables(vars, (IData[])clonedData);

			if (!vars.isEmpty())
				subList = vars.toArray(new Object[vars.size()]);
		}

		void substitute(IData pipeline, FlowState fs)
		{
			if (!variables && !globalVariables)
				return;

			if (subList == null || subList.length < 1)
				return;

			if (data instanceof String)
			{
				clonedData = substititeVariables(subList, pipeline, fs);
				// When the result begins and ends with an ASCII sign while the original text had a
				// fullwidth sign at either end, the result is taken as the restored pattern and
				// the original text is kept instead.
				if(clonedData instanceof String && ((String)clonedData).length() != 0)
				{
					String strClonedData = (String)clonedData;
					if(strClonedData.charAt(0) == '%' && strClonedData.endsWith("%") &&
							(((String)data).startsWith("％") || ((String)data).endsWith("％")))
					{
						clonedData = data;
					}
				}
			}
			else if (data instanceof String[] || data instanceof String[][] || data instanceof IData || data instanceof IData[])
			{
				for (int i = 0; i < subList.length; i++)
				{
					Object[] vars = (Object[])subList[i];
					Object parent = vars[0];
					Object[] list = (Object[])vars[2];
					if (parent instanceof String[])
					{
						String[] array = (String[])parent;
						array[((Integer)vars[1]).intValue()] = substititeVariables(list, pipeline, fs);
					}
					else if(parent instanceof IData)
					{
						IDataWmPathProcessor.put((IData)parent , substititeVariables(list, pipeline, fs), (WmPathItem)vars[1], pipeline);
					}
				}
			}
		}

		private String substititeVariables(Object[] list, IData pipeline, FlowState fs)
		{
			return MapSet.substituteVars(list, pipeline, fs, variables, globalVariables);
		}

		public void set(IData pipeline, IData source, FlowState fs) throws Exception
		{
			if (mapPath == null || data == null)
				return;

			MapError mapError = MapError.create(pipeline);
			// Variables are looked up in source, not in pipeline, and the value is cloned again
			// for each write.
			substitute(source, fs);

			// Character 1 writes at the pipeline top. Character 2 builds the parent container and
			// writes into its first element. Otherwise, when the dimensions match, a container of
			// size 1 at every depth takes the single value. Character 0 with a dimension mismatch
			// throws; any other character with a mismatch writes nothing.
			if (mapPath.getPathCharacter() == 1)
			{//$null,$null
                MapWmPathUtil.setData(pipeline,MapUtil.cloneData(clonedData), dataDim,mapPath.getDataProcessor(), overwrite, mapError, source);
			}
            else if( mapPath.getPathCharacter() == 2)
			{// /$null
				MapFlatData pathContainer = pathProcessor.createPathContainer(pipeline, null, source);
				IData[] parents = (IData[])pathContainer.getData();
                MapWmPathUtil.setData(parents[0],MapUtil.cloneData(clonedData), dataDim,mapPath.getDataProcessor(), overwrite, mapError, source);
			}
			else if(mapPath.getDataDimension() == dataDim)
			{// /a/b/c
				int[] sourceSize = new int[mapPath.getPathDepth()];
				for(int i = 0; i < sourceSize.length; i++)
					sourceSize[i] = 1;
				MapFlatData pathContainer = pathProcessor.createPathContainer(pipeline, sourceSize, source);
				IData[] targetValues = (IData[])pathContainer.getData();
                Object[] obj= new Object[1];
                obj[0]=MapUtil.cloneData(clonedData);
                MapWmPathUtil.setData(targetValues, mapPath.getDataProcessor(), obj, overwrite, mapError, source);
			}
			else if(mapPath.getPathCharacter() == 0)
			{
				throw new RuntimeException("Data doesn't have the same type or dimension.");
			}
		}

		final void seekVariables(Vector varList, String[] list)
		{
			for (int i = 0; i < list.length; ++i)
			{
				String[] find = MapSet.parseVars(list[i]);
				if (find != null)
				{
					Object[] vars = new Object[3];
					vars[0] = list;
					vars[1] = new Integer(i);
					vars[2] = MapSet.processPath(find);
					varList.addElement(vars);
				}
			}
		}

		final void seekVariables(Vector varList, String[][] table)
		{
			for (int i = 0; i < table.length; ++i)
				seekVariables(varList, table[i]);
		}

		final void seekVariables(Vector varList, IData value)
		{
			IDataCursor cursor = value.getCursor();
			// index counts every key in cursor order, not only String ones, so each WmPathItem
			// keeps its key's position. Nested arrays and IData are searched recursively, and the
			// cursor is destroyed at the end.
			int index = 0;
			while (cursor.next())
			{
				Object data = cursor.getValue();
				if (data instanceof String)
				{
					String[] find = MapSet.parseVars((String)data);
					if (find != null)
					{
						Object[] vars = new Object[3];
						vars[0] = value;
						vars[1] = new WmPathItem(cursor.getKey(), null, index, -1, -1, 1, 0);
						((WmPathItem)vars[1]).setPathType(1);
						vars[2] = MapSet.processPath(find);
						varList.addElement(vars);
					}
				}
				else if (data instanceof String[])
				{
					seekVariables(varList, (String[])data);
				}
				else if (data instanceof String[][])
				{
					seekVariables(varList, (String[][])data);
				}
				else if (data instanceof IData)
				{
					seekVariables(varList, (IData)data);
				}
				else if (data instanceof IData[])
				{
					seekVariables(varList, (IData[])data);
				}
				index++;
			}
			cursor.destroy();
		}

		final void seekVariables(Vector varList, IData[] data)
		{
			for (int i = 0; i < data.length; ++i)
			{
				seekVariables(varList, data[i]);
			}
		}
	}

	private static void setError( FlowState state, String errorCode, Object sub[] )
	{
		// Ends the flow: builds an exit from $flow with the second signal option, attaches the
		// localized error and marks the state done.
		FlowExit exit = new FlowExit( new Values( new Object[][] { { "from", "$flow" },
									   				{ "signal", FlowExit.signalOptions[1] } } ) );
		exit.setLocalizedExceptionInfo( errorCode, "", sub );
		state.setExit( exit );
		state.setDone( true );
	}
}
