package com.wm.data.annotations;

import com.wm.app.b2b.util.ClassInfo;
import com.wm.app.b2b.util.MethodInfo;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

/**
 * The targetDir option selects the output root; without it, getTargetDir derives one.
 */
@SupportedAnnotationTypes("com.wm.data.annotations.JavaService")
@SupportedOptions("targetDir")
public class Processor extends AbstractProcessor {
	
    /**
     * Set by fragment and read by WriteFrag.writeFrags, so fragment must run before writeFrags for
     * each element.
     */
    static FragJavaService service;

	private volatile static NSField nsField = null;

	@Override
	public SourceVersion getSupportedSourceVersion() {
		return SourceVersion.latest();
	}
	
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
	//Retrieve targetDir value passed as command line argument by 
	  // build script.
		Path targetDir = getTargetDir(processingEnv.getOptions().get("targetDir"));

		// Collect all annotated elements with current annotation processor.
		for (TypeElement key : annotations ){
			Set<? extends Element> elements = roundEnv.getElementsAnnotatedWith(key);
			for (Element item: elements){
				//check for final and static modifiers for method.
				if(!(item.getModifiers().contains(Modifier.STATIC)&&item.getModifiers().contains(Modifier.FINAL))){
					throw new RuntimeException("The method "+ item.getSimpleName().toString() + 
							" has to be both final and static.");
				}
			Annotation annotation = item.getAnnotation(JavaService.class);
			JavaService annotationElement = (JavaService) annotation;
			String methodName = item.getSimpleName().toString();
			String className = item.getEnclosingElement().toString();
			String pkgName = item.getEnclosingElement().getEnclosingElement().toString();
			WriteFrag jfrag = new WriteFrag();
			NSName nsName;
			
			if(annotationElement.name().isEmpty())
			{
				nsName = NSName.create(className + ":" + methodName);
			}else
			{
				nsName = NSName.create(annotationElement.name());
			}
			// Signature records are named after the node, e.g. node "svc" gives "svcInput" and
			// "svcOutput".
			NSRecord input = new NSRecord(null, nsName.getNodeName().toString()+"Input", 0);
			NSRecord inputNSRecord = getParams(((JavaService) annotation).input(), input);
			NSRecord output = new NSRecord(null, nsName.getNodeName().toString()+ "Output", 0);
			NSRecord outputNSRecord = getParams(((JavaService) annotation).output(), output);
			
			try {
				//To call fragment() createing the data struc from the annotation values. 
				ClassInfo info = fragment(inputNSRecord, outputNSRecord, methodName, pkgName, className, nsName.toString());
				// Each service gets its own directory under targetDir, holding a single node.ndf.
				Path nsNamePath = nsName.getNodeDir(targetDir.toFile()).toPath();
				Files.createDirectories(nsNamePath);
				Path nodeFile = nsNamePath.resolve("node.ndf");
				
				//To write the file to the targetdir
				OutputStream fos = Files.newOutputStream(nodeFile);
				// Must follow fragment, which sets the static service that writeFrags encodes.
				ByteArrayOutputStream os = jfrag.writeFrags(info);
				fos.write(os.toByteArray());
				fos.close();
				}
			catch (IOException e){
				throw new RuntimeException("Error while writing for "+ pkgName + "/" + nsName , e);
				}
			}
		}
	return true;
	}
	
	/**
	 * Builds a one-method ClassInfo and sets Processor.service to match it. Throws IOException
	 * when ClassInfo reports no methods.
	 */
	protected ClassInfo fragment(NSRecord inputFields, NSRecord outputFields, String methodName, String pkgName,
			String className, String nsName) throws IOException {
		// signature of a method.
		NSSignature sig = new NSSignature(null, null);
		Vector<MethodInfo> methods = new Vector<>();
		// Set the input record of the signature
		sig.setInput(inputFields);
		// Set the output record of the signature
		sig.setOutput(outputFields);
		// Information about a method to generate a node manifest
		MethodInfo mi = new MethodInfo(methodName, null, null);
		// Set true if the method input must be encoded in UTF-8
		mi.setEncodeUtf8(true);
		// If the method has input or output parameters
		if (sig.getInput() != null || sig.getOutput() != null) {
			// sets the signature
			mi.setSignature(sig);
		} 
		methods.addElement(mi);
		MethodInfo[] methodInfo = methods.toArray(new MethodInfo[0]);
		// Represents a generic API for manipulating a dynamic collection of key/value pairs
		Values val = new Values();
		val.put("class", className);
		val.put("package", pkgName);
		val.put("methods", methodInfo);
		//  holds the information for a given class necessary to build a node manifest
		ClassInfo info = new ClassInfo(val);
		MethodInfo[] method = info.getMethods();
		if (method == null) {
			throw new IOException("Annotations is not associated with method");
		}
		Package packageName = new Package(pkgName);
		// Represents a service on Integration Server.
		service = new FragJavaService(packageName, NSName.create(nsName), NSServiceType.create("java", "unknown"));
		// Copy the method's settings onto the service
		if (method[0].getSignature() != null) {
			service.setSignature(method[0].getSignature());
		}
		if (method[0].getSpecification() != null) {
			service.setSpecification(NSName.create(method[0].getSpecification()));
		}
		if (method[0].isStateless()) {
			service.setStateless(true);
		}
		if (method[0].getServiceSubtype() != null) {
			service.getServiceType().setSubtype(method[0].getServiceSubtype());
		}
		if (method[0].getServiceSigtype() != null) {
			service.setServiceSigtype(method[0].getServiceSigtype());
		}
		return info;
	}
	/**
	 * Fetch the targetDirectory value from javac for process() method if targetDirectory is not set 
	 * then default to a tmp/frag directory derived from the class output location. 
	 * @return target directory resource path
	 */
	private Path getTargetDir(String targetDirName) {
		Path targetDir;
		try {
		if (targetDirName != null && !targetDirName.isEmpty()) {
			targetDir = Paths.get(targetDirName);
		} else {
			
			// The resource is used only for its location; the four parent steps climb from the
			// class output directory before "tmp/frag" is appended.
			FileObject resource = processingEnv.getFiler().getResource(StandardLocation.CLASS_OUTPUT, "", "foo");
			targetDir =
				Paths.get(resource.toUri()).getParent().getParent().getParent().getParent()
					.resolve(Paths.get("tmp", "frag"));
		}
		// Creates a directory by creating all nonexistent parent directories first.
			Files.createDirectories(targetDir);
		} 
		catch (IOException e) {
			throw new RuntimeException(e);
	}
		return targetDir;
}
	/**
	 * Extracting the values from annotation and setting it to nsfield
	 *  @param  Params
	 *  @param NSRecord
	 *  @return NSRecord
	 */
	
	private static NSRecord getParams(Params[] parameters, NSRecord nsRecord) {
		
		
		for (Params parameter : parameters)
		{
			Constants.FieldType fieldType = parameter.fieldType();
			switch (fieldType) {
			case STRING:
				nsField = NSFieldFactory.buildNSField(parameter);
				// fields belonging to a record were already added to it
				if (!parameter.recordName().equals("")){
					continue;
				}
				break;
			case OBJECT:
				nsField = NSFieldFactory.buildNSField(parameter);
				if (!parameter.recordName( ).equals(""))
				{
					continue;
				}
				break;
			case RECORDREF:
				nsField = NSFieldFactory.buildNSField(parameter);
				break;
			case RECORD:
				nsField = NSFieldFactory.buildNSField(parameter);
				break;
			default:
				break;
			}
			// RECORD and RECORDREF fields, and unattached STRING and OBJECT fields, are added at
			// the top level.
			nsRecord.addField(nsField);
		}
		return nsRecord;
	}
	
	/**
	 * Trims each entry and drops duplicates, keeping first-seen order. For example, {" a", "a",
	 * "b"} gives {"a", "b"}.
	 */
	static String[] pickListBuilder(String[] name){
		LinkedHashSet <String> pickList = new LinkedHashSet <String>();
		
		for (String string : name)
		{
			pickList.add(string.trim());
		}
		
		String [] pickListArray = new String [pickList.size()];
		pickList.toArray(pickListArray);
		
		return pickListArray;
	}


}
