/*
 * Keeps a process-wide list of allowed class names, filled from XML files holding a classlist
 * string array or edited directly, and rejects other names with ClassNotFoundException while
 * checking is enabled. Each rejected name is printed once and collected, and dumpRuntimeClasses
 * writes the collected names in the same classlist form that init and add read.
 */
package com.wm.util;

import com.zallador.util.IDataMap;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class WhiteListClassChecker {

	private static ArrayList<String> whiteListClasses = new ArrayList<String>();
	private static ArrayList<String> runtimeWhiteListClasses = new ArrayList<String>();
	
	/**
	 * Off by default, so checkWhiteListClasses does nothing until setEnableCheckWhiteList(true) is
	 * called.
	 */
	private static boolean checkWhiteList = false;
	
	public static void setEnableCheckWhiteList(boolean whitelist){
		checkWhiteList = whitelist;
	}
	/**
	 * Replaces the list with the file's classlist instead of adding to it; a missing file leaves
	 * the list unchanged.
	 */
	public static void init(File whiteListfile) throws IOException
	{
		if (whiteListfile.exists()){
			IDataMap map = new IDataMap();
			IDataXMLCoder coder = new IDataXMLCoder();
			map = new IDataMap(coder.readFromFile(whiteListfile));

			whiteListClasses = new ArrayList<String>(Arrays.asList(map.getAsStringArray("classlist")));
		}
	}
	public static synchronized void add(File whiteListfile) throws IOException
	{
		if (whiteListfile.exists()){
			IDataMap map = new IDataMap();
			IDataXMLCoder coder = new IDataXMLCoder();
			map = new IDataMap(coder.readFromFile(whiteListfile));

			ArrayList<String> classes = new ArrayList<String>(Arrays.asList(map.getAsStringArray("classlist")));
			whiteListClasses.addAll(classes);
		}
	}
	public static synchronized void add(ArrayList<String> classes)
	{

		whiteListClasses.addAll(classes);
	}

	public static synchronized void add(String clazz)
	{
		whiteListClasses.add(clazz);
	}

	public static synchronized void remove(File whiteListfile) throws IOException
	{
		if (whiteListfile.exists()){
			IDataMap map = new IDataMap();
			IDataXMLCoder coder = new IDataXMLCoder();
			map = new IDataMap(coder.readFromFile(whiteListfile));

			ArrayList<String> classes = new ArrayList<String>(Arrays.asList(map.getAsStringArray("classlist")));
			whiteListClasses.removeAll(classes);
		}
	}

	public static synchronized void remove(ArrayList<String> classes)
	{
		whiteListClasses.removeAll(classes);
	}

	public static synchronized void remove(String clazz)
	{
		whiteListClasses.remove(clazz);
	}
	
	public static void checkWhiteListClasses(String name) throws ClassNotFoundException {
		if (checkWhiteList){
			if (name != null && !whiteListClasses.contains(name)){
				// Before rejecting, the name is reduced: an inner class such as a.B$C is checked
				// as a.B, and an object array name such as [La.B; is checked as a.B after the
				// prefix and semicolon are dropped.
				String className = name;
				if (name.contains("$"))
					className = name.substring(0,name.indexOf("$"));
				if (name.contains("[L")) {
					className = name.substring(name.indexOf("[L")+2);
					className = className.replace(";","");
				}
				if (className!=null && !whiteListClasses.contains(className)){
					if (className.startsWith("[")) {
						Class clazz= Class.forName("[" + className.replace("[", "")).getComponentType();
						if (clazz.isPrimitive()) return; // means array of primitive
					}
					logMessage("checkWhiteListClasses", name);

					throw new ClassNotFoundException("Class:"+name+", not in White List");
				}
			}
		}
	}
	
	public static void logMessage(String from, String className) {
				
		// Prints and records a name at most once, and skips names already on the allowed list.
		if (!whiteListClasses.contains(className) && !WhiteListClassChecker.runtimeWhiteListClasses.contains(className)) {

			System.out.println("**** From : " + from + "; ClassName : " + className);
			WhiteListClassChecker.runtimeWhiteListClasses.add(className);
		}
	}
	
	public static void dumpRuntimeClasses(File runtimeClassListFile) throws IOException {
		// Nothing is written when no names were rejected, so any earlier file is left untouched.
		if (WhiteListClassChecker.runtimeWhiteListClasses.size() >0){
			IDataMap map = new IDataMap();
			IDataXMLCoder coder = new IDataXMLCoder();
			
			map.put("classlist", WhiteListClassChecker.runtimeWhiteListClasses.toArray(new String[WhiteListClassChecker.runtimeWhiteListClasses.size()]));
			
			coder.writeToFile(runtimeClassListFile, map.getIData());
		}
		
	}
}
