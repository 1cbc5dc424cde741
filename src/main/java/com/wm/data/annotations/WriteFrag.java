package com.wm.data.annotations;

import com.wm.app.b2b.util.ClassInfo;
import com.wm.app.b2b.util.MethodInfo;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Turns the current Processor.service into node.ndf XML bytes.
 */
public class WriteFrag {
	// Encodes the service node values as node.ndf content
	public ByteArrayOutputStream writeFrags(ClassInfo info) throws IOException {
 		MethodInfo[] method = info.getMethods();
		
		// Relies on Processor.fragment having already set the service for this ClassInfo.
		Values finalVal = Processor.service.getNodeValues();
		
		IData data = IDataFactory.create();
	
		IDataUtil.put(data.getCursor(), "class", info.getName());
		
		IDataUtil.put(data.getCursor(), "method", method[0].getName());
		
		// "java_data" records the class and the first method name alongside the node values.
		IDataUtil.put(finalVal.getCursor(), "java_data", data);
		
		//XMLCoder encodes the values as XML
		XMLCoder xc = new XMLCoder(true);
		
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		
		//To encode the outputstream to XML from the mainnode
		xc.encode(os, finalVal);
	
		return  os;
		
	}

	
}
