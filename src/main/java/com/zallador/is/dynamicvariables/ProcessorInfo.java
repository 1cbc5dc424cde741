package com.zallador.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;

/**
 * ProcessorInfo
 * ============
 * POJO class for defining the Processor which can process configuration files of a certain deployer type.
 */
public class ProcessorInfo implements IDataCodable, Serializable {
    private static final long serialVersionUID = 1L;
    
    public static final String PROCESSOR_NAME_PARAM = "name";
	public static final String CLASS_NAME_PARAM = "className";
	public static final String DEPLOYER_TYPE_PARAM = "deployerType";
	
	private String name;
	private String className;
	private String deployerType;


	/**
	 * The name is passed separately because setIData only reads the className and deployerType
	 * keys, so an IData such as {className: "a.B", deployerType: "JDBC"} leaves the name as given
	 * here.
	 */
	public ProcessorInfo(String name, IData iData) {
		setName(name);
		setIData(iData);
	}

	
	// Getters/Setters

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getDeployerType() {
		return deployerType;
	}
	public void setDeployerType(String deployerType) {
		this.deployerType = deployerType;
	}
	
	
	// IDataCodable methods
	
	@Override
	public void setIData(IData iData) {
		IDataCursor idc = iData.getCursor();
		// Walks every entry of the record; keys other than className and deployerType are ignored,
		// and if a key repeats, the later value wins.
		while(idc.next()) {
			String key = idc.getKey();
			if (key.equals(ProcessorInfo.CLASS_NAME_PARAM)) {
				setClassName(idc.getValue().toString());
			}
			else if (key.equals(ProcessorInfo.DEPLOYER_TYPE_PARAM)) {
				setDeployerType(idc.getValue().toString());
			}
		}
		// The cursor is released only after the full walk.
		idc.destroy();
	}
	
	@Override
	public IData getIData() {
		IData iData = IDataFactory.create();
		IDataCursor idc = iData.getCursor();
		// The two fields are inserted after the cursor position, giving a record with className
		// then deployerType; the name is not written under the name key.
		idc.setKey(name);
		idc.insertAfter(ProcessorInfo.CLASS_NAME_PARAM, className);
		idc.insertAfter(ProcessorInfo.DEPLOYER_TYPE_PARAM, deployerType);
		idc.destroy();
		return iData;
	}
	
	
	@Override
	public int hashCode() {
		// Hashing and equality both use only the name, so two instances with the same name but
		// different class names or deployer types count as the same processor in hash-based
		// collections.
		return name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ProcessorInfo) {
			ProcessorInfo pi1 = (ProcessorInfo)o;
			return name.equals(pi1.name);
		}
		return false;
	}
	
	public void printString() {
		System.out.println("*********************************************");
		System.out.println("Dynamicvariables ProcessorInfo ");
		System.out.println("Name: "+name);
		System.out.println("ClassName: "+className);
		System.out.println("DeployerType: "+deployerType);
		System.out.println("*********************************************");
	}
}
