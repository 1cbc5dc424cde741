package com.wm.util.coder;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The converter creates GRPC_TYPE records out of protobuf message types and
 * Java service implementation sources out of protobuf services. Records can be
 * registered in a namespace provided by the client through formalize.
 *
 */
public class ProtobufConverter {

	Locale _locale = Locale.getDefault();

	Vector<Values> _errors = new Vector<>();

	/**
	 * Global switch shared by all instances; when true, a trace of messages, fields and load
	 * failures is printed to standard output.
	 */
	public static boolean echo = false;

	public ProtobufConverter() {

	}
	
	/**
	 * This method takes a protpbuf class as an input and creates the IS document records.
	 * @param protoClass - Protobuf class (full qualified class name) 
	 * @param baseInterface - base interface NSName, must be an interface
	 * @param packageName - IS package the resultant GRPC_TYPE records are assigned to
	 * @param ns - namespace the resultant GRPC_TYPE records belong to
	 * @param cl - ClassLoader
	 * 
	 * @return ArrayList<NSRecord> ArrayList of all GRPC type resources
	 */
	public ArrayList<NSRecord> convertProtoToDoc(String protoClass, NSName baseInterface, NSPackage packageName, Namespace ns, ClassLoader cl) {
		ArrayList<NSRecord> recs = new ArrayList<NSRecord>(10);

		// The base interface must be an interface node; every record name is placed under it.
		if (baseInterface == null || !baseInterface.isInterface())
			throw new RuntimeException("invalid base interface");

		Descriptors.FileDescriptor fileDesc = null;
		if (protoClass != null) {
			fileDesc = getFileDescriptor(protoClass, cl);
		}
		// If the class can't be loaded reflectively, the descriptor is null and an empty list is
		// returned rather than an error.
		if (fileDesc != null) {
			List<Descriptors.Descriptor> types = fileDesc.getMessageTypes();
			for (Descriptors.Descriptor descriptor : types) {
				convertMessageTye(baseInterface, descriptor, packageName, recs, ns);
			}
		}
		return recs;
	}

	/**
	 * This method takes a protobuf class as an input and creates the Java source files.
	 * 
	 * @param protoClass - Protobuf class (full qualified class name)
	 * @param baseInterface - base interface NSName, can be null
	 * @param javaSourceDir - Directory where the java source files will be created.
	 * @param cl - ClassLoader
	 */
	public void convertProtoToIMPL(String protoClass, NSName baseInterface, File javaSourceDir, ClassLoader cl) throws IOException {

		String newLine = System.lineSeparator();

		// A descriptor that could not be loaded means nothing is written and the method returns
		// quietly.
		Descriptors.FileDescriptor fileDesc = getFileDescriptor(protoClass, cl);
		if (fileDesc == null) {
			return;
		}

		List<Descriptors.ServiceDescriptor> svcDesc = fileDesc.getServices();
		String protoPackage = fileDesc.getPackage();
		// package name for java source file is usually same as proto package name.
		String javaPackage = protoPackage;
		// The java_package file option, when set and non-empty, overrides the proto package for
		// the generated source.
		DescriptorProtos.FileOptions fo = fileDesc.getOptions();
		if (fo != null) {
			String optionsPackage = fo.getJavaPackage();
			if (optionsPackage != null && optionsPackage.length() > 0) {
				javaPackage = optionsPackage;
			}
		}

		// A null or blank package is normalised to "" so the isEmpty checks below can leave out
		// the package and ImplBase import lines.
		if (javaPackage == null || javaPackage.trim().isEmpty()) {
			javaPackage = "";
		}

		for (Descriptors.ServiceDescriptor sd : svcDesc) {
			String serviceName = sd.getName();

			StringBuilder javaSource = new StringBuilder();
			String importStr = "import ";

			// package <package name as per options>
			if (!javaPackage.isEmpty()) {
				javaSource.append("package "+javaPackage+";" + newLine);
			}
			
			if(!javaPackage.isEmpty()) {
				// import <java package>.<servicename>Grpc.<servicename>ImplBase;
				javaSource.append(importStr + javaPackage + "."+ serviceName + "Grpc" + "." + serviceName + "ImplBase;" + newLine);
			}

			// import com.wm.lang.ns.NSName;
			javaSource.append(importStr + "com.wm.lang.ns.NSName;" + newLine);
			// import com.wm.app.b2b.server.grpc.GRPCExecutorParms;
			javaSource.append(importStr + "com.wm.app.b2b.server.grpc.GRPCExecutorParms;" + newLine);
			// import com.wm.app.b2b.server.grpc.GRPCExecutor;
			javaSource.append(importStr + "com.wm.app.b2b.server.grpc.GRPCExecutor;" + newLine);
			// import com.wm.app.b2b.server.ThreadManager;
			javaSource.append(importStr + "com.wm.app.b2b.server.ThreadManager;" + newLine);
			// import io.grpc.stub.StreamObserver;
			javaSource.append(importStr + "io.grpc.stub.StreamObserver;" + newLine);

			// import method specific classes
			List<Descriptors.MethodDescriptor> methodDesc = sd.getMethods();
			for (Descriptors.MethodDescriptor md : methodDesc) {
				// Only non-empty names are imported. Types in the same or another package-less
				// file need no import.
				String[] typeNames = getMethodMessageTypeNames(md, true);
				if(!typeNames[0].isEmpty()) {
					javaSource.append(importStr + typeNames[0] + ";" + newLine);
				}
				if(!typeNames[1].isEmpty()) {
					javaSource.append(importStr + typeNames[1] + ";" + newLine);
				}
			}

			/*
			 * public class <servicename>Impl extends <servicename>Grpc.<servicename>ImplBase
			 * {
			 */
			javaSource.append(newLine + "public class " + serviceName + "Impl"
					+ " extends " + serviceName + "Grpc" + "." + serviceName + "ImplBase {" + newLine);

			// constructor
			javaSource.append(newLine + "  public " + serviceName + "Impl() {" + newLine  + "  }" + newLine + newLine);

			/*
			 * 
			 * @Override
			 * public void <method name> (<method's input type>,
			 * StreamObserver<method's output>) {
			 */
			for (Descriptors.MethodDescriptor md : methodDesc) {
				
				javaSource.append("  @Override" + newLine);

				String methodName = getMethodName(md);
				String[] typeNames = getMethodMessageTypeNames(md, false);
				// A client-streaming method returns an observer for the incoming stream and takes
				// only the response observer; a unary or server-streaming method takes the request
				// first.
				if(md.isClientStreaming()) {
					javaSource.append("  public StreamObserver<" + typeNames[0] + "> "+ methodName +"(");
				} else {
					javaSource.append("  public void "+ methodName +"(" + typeNames[0] + " req, ");
				}
				javaSource.append("StreamObserver<" + typeNames[1] + "> responseObserver) {" + newLine);

				/*
				 * GRPCExecutorParms grpcp = new
				 * GRPCExecutorParms(<Service name to which method belongs>);
				 */
				javaSource.append("    GRPCExecutorParms grpcp = new GRPCExecutorParms(\"" + serviceName + "\");" + newLine);

				// grpcp.setRequest(req);
				javaSource.append("    grpcp.setRequest(req);" + newLine);

				// grpcp.setResponse(<output type>.getDefaultInstance());
				javaSource.append("    grpcp.setResponse(" + typeNames[1] + ".getDefaultInstance());" + newLine);
				
				// grpcp.setResponseObserver(responseObserver);
				javaSource.append("    grpcp.setResponseObserver(responseObserver);" + newLine);

				// grpcp.setMethodNSName(NSName.create("<methodNSName>"));
				javaSource.append("    grpcp.setMethodNSName(NSName.create(\"" + getMethodNSNameString(baseInterface, protoPackage, serviceName, md) + "\"));" + newLine + newLine);

				// Runnable task = new GRPCExecutor(grpcp);
				javaSource.append("    Runnable task = new GRPCExecutor(grpcp);" + newLine);

				// ThreadManager.runTarget(task);
				javaSource.append("    ThreadManager.runTarget(task);" + newLine + "  }");
				
			}

			javaSource.append(newLine + "}");
			//write to file
			FileOutputStream fos = null;
			String jPath = javaPackage.replace('.', File.separatorChar);
			// The target path is javaSourceDir/<package path>/<Service>Impl.java. An empty package
			// puts the file directly in javaSourceDir. Package directories are not created here.
			File file = new File(javaSourceDir.getPath().concat(File.separator).concat(jPath).concat(File.separator).concat(serviceName).concat("Impl.java"));
			try {
				fos = new FileOutputStream(file);
				if(!file.exists()) {
					file.createNewFile();
				}
				// getBytes() uses the platform default charset.
				fos.write(javaSource.toString().getBytes());
				fos.flush();
			} finally {
				if(fos != null) {
					fos.close();
				}
			}
		}
	}

	/*
	 * returns message type names for the method.
	 */
	private String[] getMethodMessageTypeNames(Descriptors.MethodDescriptor md, boolean forImport) {
		Descriptors.Descriptor inputDesc = md.getInputType();
		Descriptors.Descriptor outputDesc = md.getOutputType();
		StringBuilder inputMessage = new StringBuilder(inputDesc.getName());
		StringBuilder outputMessage = new StringBuilder(outputDesc.getName());

		//iterate upwards till we find the first class
		while(inputDesc != null && inputDesc.getContainingType() != null) {
			inputMessage.insert(0,inputDesc.getContainingType().getName()+".");
			inputDesc = inputDesc.getContainingType();
		}
		if(inputDesc != null) { 	
			//inputDesc is outermost class. Check if we need to add the outerclass name as well
			String outerClassName = getOuterClass(inputDesc);
			if(outerClassName != null && !outerClassName.trim().isEmpty()) {
				inputMessage.insert(0, outerClassName+".");
			}
			// check if java package is not empty
			String jpkg = getJavaPackage(inputDesc);
			// With no Java package the type has no importable name, so for imports an empty string
			// is returned and the caller skips that import. The simple nested name is still used
			// in the method signature.
			if(jpkg.isEmpty()) { //no java package
				if(forImport) {	//if used to make import statement, then just return empty string
					inputMessage = new StringBuilder("");
				}
			} else {
				inputMessage.insert(0,jpkg+".");
			}
		}

		while(outputDesc != null && outputDesc.getContainingType() != null) {
			outputMessage.insert(0, outputDesc.getContainingType().getName()+".");
			outputDesc = outputDesc.getContainingType();
		}

		if(outputDesc != null) {
			String outerClassName = getOuterClass(outputDesc);
			if(outerClassName != null && !outerClassName.trim().isEmpty()) {
				outputMessage.insert(0, outerClassName+".");
			}
			// check if java package is not empty
			String jpkg = getJavaPackage(outputDesc);
			if(jpkg.isEmpty()) { //no java package
				if(forImport) { //if used to make import statement, then just return empty string
					outputMessage = new StringBuilder("");
				}
			} else {
				outputMessage.insert(0,jpkg+".");
			}
		}
		return new String[] {inputMessage.toString(), outputMessage.toString()};
	}

	private String getJavaPackage(Descriptors.Descriptor desc) {
		Descriptors.FileDescriptor fileDesc = desc.getFile();
		String javaPackage = fileDesc.getPackage();
		DescriptorProtos.FileOptions fo = fileDesc.getOptions();
		if (fo != null) {
			String optionsPackage = fo.getJavaPackage();
			if (optionsPackage != null && optionsPackage.length() > 0) {
				javaPackage = optionsPackage;
			}
		}

		if (javaPackage == null || javaPackage.trim().isEmpty()) {
			javaPackage = "";
		}
		return javaPackage;
	}

	private String getOuterClass(Descriptors.Descriptor desc) {
		Descriptors.FileDescriptor fileDesc = desc.getFile();

		String outerClassName = null;

		DescriptorProtos.FileOptions fo = fileDesc.getOptions();
		if(fo!=null) {
			boolean multiFile = fo.getJavaMultipleFiles();
			// With java_multiple_files set, messages are top-level classes, so null is returned
			// and no outer prefix is added.
			if (!multiFile) {
				// without multiple files the message classes are nested in an outer class
				outerClassName = fo.getJavaOuterClassname();
				// When no outer class name is set, it is derived from the file name without its
				// extension and then camel-cased; for example "my_file.proto" becomes the
				// camel-cased form of "my_file".
				if(outerClassName == null || outerClassName.trim().isEmpty()) {
					//using default naming to generate outer class name
					outerClassName = fileDesc.getName();
					outerClassName = outerClassName.substring(outerClassName.lastIndexOf('/') + 1);
					//remove extension
					if(outerClassName.indexOf(".") > 0) {
						outerClassName = outerClassName.substring(0, outerClassName.lastIndexOf("."));
					}
					//camelCase it.
					if(outerClassName != null && !outerClassName.trim().isEmpty()) {
						outerClassName = ProtobufParserResult.camelCase(outerClassName);
					}
				}
			}
		} 
		return outerClassName;		
	}

	//Process a single message simple and nested
	// create NSContainer record out of it and add it to the passed in containers
	// list
	/*
	 * create GRPC_TYPE resource for each message type
	 */
	void convertMessageTye(NSName baseInterface, Descriptors.Descriptor messageType, NSPackage packageName,
			ArrayList<NSRecord> recs, Namespace ns) {
		String PBOriginUI = "Protobuf source";

		// GRPC type record
		NSRecord rec = new NSRecord(ns, NSRecord.GRPC_TYPE);
		String fullName = messageType.getFullName();
		if (echo) {
			writeEcho("Message " + fullName);
		}
		rec.setName(getName(fullName));
		rec.setPackage(packageName);
		rec.setNSName(createNSName(baseInterface, fullName));
		// Generated records and fields are marked read-only, since they mirror the proto
		// definition.
		rec.setUIEditable(false);
		rec.setModifiable(false);
		rec.setOriginURI(PBOriginUI);

		// loop through field list
		List<Descriptors.FieldDescriptor> fs = messageType.getFields();
		NSRecord child = null;
		Descriptors.Descriptor refType = null;
		Descriptors.EnumDescriptor enumType = null;

		//Used to check for mapped fields
		HashSet<String> mapList = new HashSet<String>(); 

		for (Descriptors.FieldDescriptor f : fs) {
			Descriptors.OneofDescriptor oneOf = f.getContainingOneof();
			refType = null;
			enumType = null;
			// for map or message type, get message descriptor
			if(f.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
				refType = f.getMessageType();
			}
			if(f.getType() == Descriptors.FieldDescriptor.Type.ENUM) {
				enumType = f.getEnumType();
			}
			//if field data type is map then this is map message type
			if(f.isMapField()) {
				// A map field's type is always MESSAGE, so refType is already set here; its full
				// name is remembered so that the generated entry type is not turned into a record
				// below.
				mapList.add(refType.getFullName());
			}

			if (echo) {
				writeEcho("  " + f.getName() + " " + f.getNumber() + " " + f.getType()
				+ (f.isRepeated() ? " repeated " : "") 
				+ (f.isRequired() ? " required " : "")
				+ (f.isOptional() ? " optional " : "") 
				+ (f.isMapField() ? " map " : "")
				+ (refType != null ? refType.getFullName() : "") 
				+ (enumType != null ? enumType.getFullName() : "")
				+ (oneOf != null? (" oneOf="+oneOf.getFullName()) : ""));
			}

			// Map fields are checked before the MESSAGE branch because they also report MESSAGE as
			// their type; without this order a map would become a record reference to its entry
			// type.
			if (f.isMapField()) {
				child = new NSRecord(ns);
				child.setName(f.getName());
				// convert to IData type
				child.setType(2);
				//if orginal defn is optional or repeated consider it to be optional in IS
				if(f.isOptional() || f.isRepeated())
					child.setOptional(true);
				
				rec.addField(child);
				continue;
			}

			if (f.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
				// A message field becomes a reference to the record for its type, named under the
				// same base interface, so it matches the NSName that the recursion gives that
				// type. Repeated fields get one dimension.
				NSRecordRef recRef = new NSRecordRef(ns, f.getName(),createNSName(baseInterface, f.getMessageType().getFullName()),
						f.isRepeated() ? 1 : 0);
				//if orginal defn is optional or repeated consider it to be optional in IS
				if(f.isOptional() || f.isRepeated())
					recRef.setOptional(true);
				
				rec.addField(recRef);
				continue;
			} 
			
			NSField nsf = new NSField(ns, f.getName());
			nsf.setDimensions(f.isRepeated() ? 1 : 0);
			// set data type of scalar fields
			Descriptors.FieldDescriptor.Type type = f.getType();
			if (type == Descriptors.FieldDescriptor.Type.STRING) {
				nsf.setType(1);
			} else {
				nsf.setType(3);
				//add wrapper info In IS
				if(type == Descriptors.FieldDescriptor.Type.INT32
						|| type == Descriptors.FieldDescriptor.Type.SINT32
						|| type == Descriptors.FieldDescriptor.Type.UINT32
						|| type == Descriptors.FieldDescriptor.Type.FIXED32
						|| type == Descriptors.FieldDescriptor.Type.SFIXED32) {
					nsf.setJavaWrapperType(6);
				} else if(type == Descriptors.FieldDescriptor.Type.INT64 
						|| type == Descriptors.FieldDescriptor.Type.SINT64 
						|| type == Descriptors.FieldDescriptor.Type.UINT64 
						|| type == Descriptors.FieldDescriptor.Type.FIXED64  
						|| type == Descriptors.FieldDescriptor.Type.SFIXED64) {
					nsf.setJavaWrapperType(7);
				} else if(type == Descriptors.FieldDescriptor.Type.FLOAT) {
					nsf.setJavaWrapperType(5);
				} else if(type == Descriptors.FieldDescriptor.Type.DOUBLE) {
					nsf.setJavaWrapperType(4);
				} else if(type == Descriptors.FieldDescriptor.Type.BOOL) {
					nsf.setJavaWrapperType(1);
				} else if(type == Descriptors.FieldDescriptor.Type.BYTES) {
					nsf.setJavaWrapperType(10);
				}
			}
			//if orginal defn is optional or repeated consider it to be optional in IS
			if(f.isOptional() || f.isRepeated())
				nsf.setOptional(true);
			nsf.setUIEditable(false);
			nsf.setOriginURI(PBOriginUI);
			rec.addField(nsf);
			
			// The protobuf field number is kept on the field so that values can be matched to the
			// wire format by key as well as by name.
			nsf.setProtobufKey(f.getNumber());
		}
		// The parent record is added before its nested types, so the list always runs from outer
		// to inner for each message.
		recs.add(rec);

		List<Descriptors.Descriptor> nTs = messageType.getNestedTypes();
		// Map fields are backed by generated nested entry types, so any nested type recorded in
		// mapList is skipped here; only true nested messages become records of their own, built by
		// recursion.
		for (Descriptors.Descriptor nested : nTs) {
			//if the nested type is mapped type then skip it
			if(!mapList.contains(nested.getFullName()))
				convertMessageTye(baseInterface, nested, packageName, recs, ns);
		}

	}

	//strip everything except for the last word
	//example  "com.wm.pub.t" -> "t"
	static String getName(String fullName) {
		int i = fullName.lastIndexOf(".");
		if (i < 0) {
			return fullName;
		}
		return fullName.substring(i+1);
	}

	//strip the last word if there is one
	//example  "com.wm.pub.t" -> "com.wm.pub"
	static String getInterface(String fullName) {
		int i = fullName.lastIndexOf(".");
		if (i < 0) {
			return "";
		}
		return fullName.substring(0, i);
	}

	//specify base interface and call getName and getInterface
	//to assemble the NSName
	static NSName createNSName(NSName baseInterface, String fullName) {
		//if syntax name has an interface part then 
		//the ns path for the node becomes a combination of both
		String intfc = getInterface(fullName);
		String base = baseInterface.toString();
		if (intfc.isEmpty()) {
			intfc = base;
		}
		else {
			intfc = base + "." + intfc;
		}
		return NSName.create(intfc, getName(fullName));
	}

	/* 
	 * Method to get the method NSName
	 */
	public static String getMethodNSNameString(NSName baseInterface, String protoPackage, String serviceName, Descriptors.MethodDescriptor md) {
		StringBuilder nsName = new StringBuilder();
		// The base interface is required here; a null base would be appended as the text "null".
		nsName.append(baseInterface+".");
		if(protoPackage != null && !protoPackage.trim().isEmpty()) {
			nsName.append(protoPackage+".");
		}
		nsName.append(serviceName+":"+md.getName());
		return nsName.toString();
	}

	/**
	 * The method name's first letter is lowered to match the generated stub's Java method name;
	 * for example "GetItem" becomes "getItem". An empty method name would throw.
	 */
	public static String getMethodName(Descriptors.MethodDescriptor md) {
		String methodName = md.getName();
		methodName = Character.toLowerCase(methodName.charAt(0)) + methodName.substring(1);
		return methodName;
	}

	//register all the given records in the namespace
	//a record that cannot be registered (such as a duplicate) is reported as an error
	//if an item of an unexpected type is encountered then the records registered so far are removed again
	public final void formalize(Namespace ns, NSRecord[] itemArray) {
		// Holds only the nodes registered successfully, so a cleanup removes just what this call
		// added.
		ArrayList<NSRecord> list = new ArrayList<NSRecord>();
		//a flag in case there is an error we want to cleanup the namespace
		boolean cleanup = false;

		//register each of the nodes in the namespace
		for (int i = 0; i < itemArray.length; i++) {
			try {
				boolean successful = false;
				// Each item is registered as a record or as a field. Any other type stops the loop
				// and triggers the cleanup below.
				if (itemArray[i] instanceof NSRecord) {
					successful = ns.registerRecord(itemArray[i]);
					if (successful) {
						list.add(itemArray[i]);
					}
				}
				else if (itemArray[i] instanceof NSField) {
					successful = ns.registerField(itemArray[i]);
					if (successful) {
						list.add(itemArray[i]);
					}
				}
				//shouldn't get to this point
				else {
					cleanup = true;
				}
				// A failed registration is reported as a duplicate, but processing continues with
				// the next item.
				if (!successful) {
					addError("CONV-002", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_DUPLICATE_RECORD, "", itemArray[i].getNSName().toString()));
				}
				if (cleanup) {
					break;
				}
			}
			catch (NSException nse) {
				addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", nse.getLocalizedMessage(_locale)));
			}
			catch (Throwable t) {
				addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", t.getLocalizedMessage()));
			}
		}
		// Deletes, one by one, the nodes that were registered. A failed delete is recorded and the
		// rest are still attempted.
		if (cleanup) {
			Iterator<NSRecord> iter = list.iterator();
			while (iter.hasNext()) {
				NSRecord rec = iter.next();
				try {
					ns.deleteNode(rec);
				}
				catch (NSException nse) {
					addError("CONV-003", new LocalizedMessage(ConverterMessageBundle.class, ConverterMessageBundle.MESSAGE_ANGRY_SERVER, "", nse.getLocalizedMessage(_locale)));					
				}			
			}
		}
	}

	/**
	 * Errors build up across calls on the same converter; nothing clears them.
	 */
	public void addError(String errorCode, LocalizedMessage errorMessage) {
		Object[][] o = { { "errorCode", errorCode }, { "errorMessage", errorMessage.getLocalizedMessage(_locale) } };
		Values error = new Values(o);
		_errors.addElement(error);			
	}

	/**
	 * Returns an empty array, never null, when there are no errors.
	 */
	public IData[] getErrors() {
		if (_errors.isEmpty()) {
			return new IData[0];
		}
		IData[] idataArray = new IData[_errors.size()];
		_errors.copyInto(idataArray);
		return idataArray;
	}

	/**
	 * Loads the generated outer class and calls its static getDescriptor(). Reflection failures
	 * are logged and give null. Any other exception, such as ClassNotFoundException, is logged and
	 * rethrown as a RuntimeException.
	 */
	private Descriptors.FileDescriptor getFileDescriptor(String className, ClassLoader cl) {
		Descriptors.FileDescriptor fd = null;
		Class c = null;
		try {
			// A null class loader falls back to the caller's loader through
			// Class.forName(className).
			if (cl == null) {
				c = Class.forName(className);
			} else {
				c = Class.forName(className, true, cl);
			}

			Method m = c.getMethod("getDescriptor");
			fd = (Descriptors.FileDescriptor) m.invoke(null);				
		} catch (NoSuchMethodException | InvocationTargetException  | IllegalAccessException e){
			JournalLogger.logError(1, 154, stackTraceToString(e));
			if (echo) {
				writeEcho(stackTraceToString(e));
			}
		}
		catch (Exception e){
			JournalLogger.logError(1, 154, stackTraceToString(e));
			if (echo) {
				writeEcho(stackTraceToString(e));
			}
			throw new RuntimeException(e.toString());
		}

		return fd;
	}

	private String stackTraceToString(Exception ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		return sw.toString();
	}

	private void writeEcho(String info) {
		System.out.println(info);
	}

}
