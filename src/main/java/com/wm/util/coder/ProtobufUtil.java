/*
 * Turns a document type (NSRecord) into protocol buffer message text, and compiles such text into
 * a binary descriptor that is stored back on the document type. doctypeToProtobuf walks the
 * record, and each inline or resolvable referenced record it reaches, through generateMessage,
 * appending top-level messages to one shared buffer. A map of processed names keeps each message
 * to one definition and stops reference cycles. compileProto writes the text to pdt.proto under
 * the package's ns folder, runs the external protoc there, then reads and deletes the generated
 * descriptor. isValidPbName, isDuplicateField and encodeISName decide which fields are written and
 * how names become identifiers.
 */
package com.wm.util.coder;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.util.JournalLogger;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public final class ProtobufUtil {

    /**
     * Set at class load and refreshed at the start of both public entry points, so a change in the
     * journal log level takes effect on the next call; the private helpers read it without
     * refreshing.
     */
    static boolean debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);

    /**
     * Returns the text of every message reachable from docType, starting with docType's own
     * message, in the order generateMessage appends them.
     */
    public static String doctypeToProtobuf(NSRecord docType) {
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
        //We will build the protobuf string and return it
        StringBuffer proto = new StringBuffer();

        //Recursivly identify all reference doctypes so we don't loop
        HashMap<String, NSRecord> processedMessages = new HashMap<String, NSRecord>();

        String doctypeName = docType.getNSName().toString();
        if (doctypeName == null) {
            return null;
        }
        // The processed map starts empty, so the root message is always written first; nested and
        // referenced messages follow it as separate top-level messages.
        generateMessage(doctypeName, docType, proto, processedMessages);

        //Return what we built
        return proto.toString();
    }

    /**
     * Null docType, null name or null protodef fail with an unchecked RuntimeException before any
     * file is touched; I/O and compiler failures surface as ProtoBufException.
     */
    public static void compileProto(NSRecord docType, String protodef, File homeDir) throws ProtoBufException {
        if (docType == null) {
            throw new RuntimeException("Unable to compile protocol buffer definition. Missing required field: docType");
        }
        if (docType.getNSName() == null) {
            throw new RuntimeException("Unable to compile protocol buffer definition. Missing required field: docType.nsName");
        }
        if (protodef == null) {
            throw new RuntimeException("Unable to compile protocol buffer definition. Missing required field: protodef");
        }
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
        // Files under an explicit homeDir are kept; with no homeDir the temp directory is used and
        // the .proto is deleted after a successful compile.
        boolean retainFiles = true;
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil: CompileProto - Lookup docType:" + docType.getNSName());
        }
        if (homeDir == null) {
            homeDir = new File(System.getProperty("java.io.tmpdir"));
            retainFiles = false;
        }
        // For package P this is <homeDir>/packages/P/ns.
        File proDir = new File(homeDir.getPath().concat(File.separator).concat("packages").concat(File.separator).concat(docType.getPackage().getName()).concat(File.separator).concat("ns"));


        String interfaceName = docType.getNSName().toString();
        // Both '.' and ':' become folder separators, so "pkg.docs:Order" maps to pkg/docs/Order
        // (on Unix) below proDir.
        String pathName = interfaceName.replace('.', File.separatorChar);
        pathName = pathName.replace(':', File.separatorChar);

        Path proPath = Paths.get(proDir + File.separator + pathName);

        // A missing folder is reported on standard output and then created along with its parents;
        // a creation failure becomes a ProtoBufException.
        if (!Files.exists(proPath)) {
            System.out.println("path " + proPath + " does not exist!");
            try {
                Files.createDirectories(proPath);
            } catch (IOException e) {
                throw new ProtoBufException(e.toString());
            }
        }
        // Each document type gets its own folder, so the fixed file name pdt.proto never collides
        // between types; an existing file is overwritten.
        Path protoFilePath = Paths.get(proPath.toString() + File.separator + "pdt.proto");


        //Write proctoDef to file
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Creating proto config in:" + proPath);
        }
        String protoConfigLocation = "";
        try {
            // Gives the base name "pdt", used for both the input and the descriptor names in the
            // protoc command.
            protoConfigLocation = protoFilePath.getFileName().toString();
            protoConfigLocation = protoConfigLocation.replace(".proto", "");
            Files.copy(
                    new ByteArrayInputStream(protodef.getBytes(StandardCharsets.UTF_8)),
                    protoFilePath,
                    StandardCopyOption.REPLACE_EXISTING);
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Created:" + protoFilePath.toString());
            }
        } catch (IOException ex2) {
            // A failed write is wrapped with the compiler-error message key and the IOException
            // text.
            throw new ProtoBufException(CoderExceptionBundle.class.getName(), CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, ex2.toString(), CoderExceptionBundle.class.getClassLoader());
        }

        // The JVM's current working directory is the default base for locating protoc under its
        // bin folder.
        String hdir = Paths.get("").toAbsolutePath().toString();        
        final String isDir = "IntegrationServer";
        final String common = "common";
        final String bin = "bin";
        
        /**
        * If the current path contains the installation directory and its sibling common/bin
        * holds protoc, use common/bin instead of the current directory's bin.
        */
        int idx = hdir.indexOf(isDir);
        // Example: a working directory of /x/IntegrationServer/instances gives commonDir
        // /x/common; if /x/common/bin holds protoc or protoc.exe, protoc is run from there,
        // otherwise from /x/IntegrationServer/instances/bin.
        if (idx > -1) {
            String commonDir = hdir.substring(0, idx) + common;
            File protoc = new File(commonDir + File.separator + bin, "protoc");
            File protocExe = new File(commonDir + File.separator + bin, "protoc.exe");
            if (protoc.exists() || protocExe.exists()) {
                hdir = commonDir;
            }
        }
        
        // The command is protoc --descriptor_set_out=pdt.descriptor pdt.proto, and the relative
        // file names only resolve because the process runs in proPath.
        String[] compilerCmd = {hdir + File.separator + bin + File.separator + "protoc", "--descriptor_set_out=" + protoConfigLocation + ".descriptor",
            protoConfigLocation + ".proto"
        };
        if (debug) {
            JournalLogger.logDebugPlus(1,
                    1,
                    154,
                    "ProtobufUtil:CompileProto - Compiling with:" + compilerCmd[0] + " " + compilerCmd[1] + " " + compilerCmd[2]);
        }
        ProcessBuilder jpb = new ProcessBuilder(compilerCmd);
        jpb.directory(proPath.toFile());
        // Merging stderr into stdout means the error reader below normally yields nothing and all
        // messages arrive on the output reader.
        jpb.redirectErrorStream(true);

        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Starting protoc compiler");
        }
        try {
            Process proc = jpb.start();
            
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Waiting....");
            }
            // Output and error are merged and read before waiting for the process to exit.
            BufferedReader output = getOutput(proc);
            BufferedReader error = getError(proc);

            String ligne;
            StringBuilder compileIssues = new StringBuilder();

            // Draining the output before waitFor keeps protoc from blocking on a full pipe buffer;
            // the collected lines become the message of a failed compile.
            while ((ligne = output.readLine()) != null) {
                compileIssues.append(ligne).append("\n");
            }

            while ((ligne = error.readLine()) != null) {
                compileIssues.append(ligne).append("\n");
            }

            proc.waitFor();
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:CompileProto - Finished with exitValue:" + proc.exitValue());
            }

            // A non-zero exit status is treated as a compile failure, with protoc's merged output
            // as the detail.
            if (proc.exitValue() != 0) {
                throw new ProtoBufException(CoderExceptionBundle.class.getName(), CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, compileIssues.toString(), CoderExceptionBundle.class.getClassLoader());
            } else {
                // protoc wrote the descriptor into the process working directory, so it is looked
                // up there rather than relative to the JVM's directory.
                File fd = new File(jpb.directory(), protoConfigLocation + ".descriptor");
                Path descriptorFilePath = fd.toPath();

                byte[] descriptor = Files.readAllBytes(descriptorFilePath);
                docType.setProtoBufDescriptorBytes(descriptor);
                // The descriptor file is removed whether or not files are retained, since its
                // bytes now live on docType.
                Files.deleteIfExists(descriptorFilePath);
                if (!retainFiles) {
                    //delete .proto
                    Files.deleteIfExists(protoFilePath);
                }
            }
        } catch (Throwable ex) {
            // A ProtoBufException thrown above is passed through unchanged; anything else,
            // including an interrupted wait, is wrapped with the compiler-error key.
            if (ex instanceof ProtoBufException) {
                throw (ProtoBufException) ex;
            }
            throw new ProtoBufException(CoderExceptionBundle.class.getName(), CoderExceptionBundle.PROTOBUF_COMPILER_ERROR, ex.toString(), CoderExceptionBundle.class.getClassLoader());
        }
    }

    private static BufferedReader getOutput(Process p) {
        return new BufferedReader(new InputStreamReader(p.getInputStream()));
    }

    private static BufferedReader getError(Process p) {
        return new BufferedReader(new InputStreamReader(p.getErrorStream()));
    }

    /**
     * Appends one message for doctype and then, depth first, messages for its inline documents and
     * referenced doctypes. The processed map is shared across the whole recursion and keyed by
     * doctype name or nested message name.
     */
    private static void generateMessage(String doctypeName, NSRecord doctype, StringBuffer proto, HashMap<String, NSRecord> processedMessage) {

        // Marking the name as processed before the fields are walked is what stops a doctype that
        // refers back to itself from recursing forever.
        if (processedMessage.containsKey(doctypeName)) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Already processed Doctype:" + doctypeName);
            }
            return;
        }
        processedMessage.put(doctypeName, doctype);

        //Used to manage inline-generateDocument definitions and references
        HashMap<String, NSRecord> references = new HashMap<String, NSRecord>();
        HashMap<String, NSRecord> inLine = new HashMap<String, NSRecord>();

        // The message name is the full name with '.' and ':' turned into '_', for example
        // "pkg.docs:Order" becomes "pkg_docs_Order".
        String msgName = encodeISName(doctypeName);
        /**
         * Message names containing CoMpIlEeRrOr are altered by turning "Ee" into "E:e".
         */
        if (msgName.contains("CoMpIlEeRrOr")) {
            msgName = msgName.replace("Ee", "E:e");
        }
        //message [messageName] {
        proto.append("message ").append(msgName).append(" {\n");


        //ITERATE ALL FIELDS - GENERATING FIELDS
        NSField[] fields = doctype.getFields();

        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Generate fields:" + fields.length);
        }
        for (NSField f : fields) {
            // Get PDT position field value
            int pbKey = f.getProtobufKey();

            // Protobuf key was not set, assign one
            if (pbKey == 0) {
                // A field without a key gets one assigned through the doctype, and the returned
                // value is written as the field number.
                pbKey = f.setProtobufKey(doctype);
            }
            String fieldName = f.getName();
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - GenerateField:" + fieldName);
            }
            // Fields whose names fail isValidPbName are left out of the message entirely.
            if (!isValidPbName(fieldName)) {
                if (debug) {
                    JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Skipping Invalid Field:" + fieldName);
                }
                continue; //Skip invalid fields in protobuf
            }
            // When a name occurs more than once in the doctype, every occurrence is skipped, not
            // just the later ones.
            if (isDuplicateField(doctype, fieldName)) {
                if (debug) {
                    JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Duplicate field skipped:" + fieldName);
                }
                continue;  //Skip duplicate field references
            } else {
                //get the dimensions of the field
                int dim = f.getDimensions();

                //using field dimension are we an [list(repeated)/single(optional)]
                boolean optional = f.isOptional();

                StringBuilder fieldDef = new StringBuilder();
                // Only a dimension of 1 makes a field repeated; dimension 0 and 2 both produce
                // optional.
                if (dim == 1) {
                    fieldDef.append("repeated ");
                } else if (optional) {
                    fieldDef.append("optional ");
                } else {
                    fieldDef.append("optional ");
                }

                switch (f.getType()) {
                    case 1: //STRING
                        // A string table (dimension 2) has no direct protobuf type and is written
                        // as bytes.
                        if (dim == 2) { //STRING TABLE
                            proto.append(fieldDef.toString()).append(" bytes ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");

                        } else {
                            proto.append(fieldDef.toString()).append(" string ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                        }
                        break;


                    // Example: field "address" in message pkg_docs_Order gives type
                    // pkg_docs_Order_address.
                    case 2: //INLINE DOCUMENT, generated as a nested message (MessageName_FieldName)
                        String fieldMsgType = msgName + "_" + encodeISName(fieldName);
                        proto.append(fieldDef.toString()).append(" ").append(fieldMsgType).append(" ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                        // Nested messages are collected here and generated after this message
                        // closes, so the inline record's own message name is the generated type
                        // name.
                        inLine.put(fieldMsgType, (NSRecord) f);
                        break;

                    case 4: //REFERENCE TO A DOCTYPE
                        NSRecord ref = ((NSRecordRef) f).getNSRecord();
                        // A reference whose target does not exist writes no field line at all.
                        if (((NSRecordRef) f).targetReallyExistsInNamespace()) {
                            String refName = ((NSRecordRef) f).getTargetName().getFullName();

                            String fieldMsgTypeRef = encodeISName(refName);

                            if (dim == 1) { //LIST OF DOCTYPE REF
                                proto.append(fieldDef.toString()).append(" ").append(fieldMsgTypeRef).append(" ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                // Already processed targets are not queued again, and the map
                                // collapses several fields pointing at the same doctype into one
                                // entry.
                                if (!processedMessage.containsKey(refName)) {
                                    references.put(refName, ref);
                                }
                            } else { //SINGLE DOCTYPE REF
                                proto.append(fieldDef.toString()).append(" ").append(fieldMsgTypeRef).append(" ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                if (!processedMessage.containsKey(refName)) {
                                    references.put(refName, ref);
                                }
                            }

                        } else {
                            //DocType Missing
                            if (debug) {
                                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Missing Doctype Ref:" + ((NSRecordRef) f).getTargetName().getFullName());
                            }
                        }
                        break;

                    // Objects are typed by their Java wrapper code: 1 bool, 2/6/8 int32, 7/9
                    // int64, 4 double, 5 float, 3 string and 10 to 12 bytes.
                    case 3: //OBJECT
                        int jwt = f.getJavaWrapperType();
                        switch (jwt) {
                            case 1:
                                //boolean ISType
                                proto.append(fieldDef.toString()).append(" bool ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                break;

                            case 2:
                            case 6:
                            case 8:
                                //32 bit signed ISType
                                proto.append(fieldDef.toString()).append(" int32 ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                break;

                            case 7:
                            case 9:
                                //64 bit signed ISType
                                proto.append(fieldDef.toString()).append(" int64 ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                break;

                            case 4:
                                proto.append(fieldDef.toString()).append(" double ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                break;
                            case 5:
                                proto.append(fieldDef.toString()).append(" float ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                break;

                            case 3:
                                proto.append(fieldDef.toString()).append(" string ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                break;

                            case 10:
                            case 11:
                            case 12:
                                proto.append(fieldDef.toString()).append(" bytes ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                break;

                            // An unknown wrapper type yields bytes for a single value but no field
                            // line for a list.
                            default:
                                if (dim == 1) {
                                    if (debug) {
                                        JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Treating unknown objectList as unknown field:" + fieldName + "Type:" + f.getType());
                                    }
                                    //If the object could not be resolved in an array then treat the array as an unknown field
                                } else {
                                    if (debug) {
                                        JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Treating unknown object as bytes field:" + fieldName + "Type:" + f.getType());
                                    }
                                    //If we could not resolve the type within the object emit it as bytes
                                    proto.append(fieldDef.toString()).append(" bytes ").append(encodeISName(fieldName)).append(" = ").append(pbKey).append(";\n");
                                }
                                break;
                        } //end switch java wrapper type
                        break;

                    // Field types other than 1 to 4 write nothing.
                    default:
                        if (debug) {
                            JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Skipping field:" + fieldName + "Type:" + f.getType());
                        }
                } //End resolve type switch
            } //End field processing
        } //End document field iteration

        // Closing the message here means every inline and referenced message appended below is a
        // top-level message, not a nested one.
        proto.append("}\n");

        // Inline documents are generated before references; the order within each group follows
        // HashMap iteration and is not fixed.
        for (java.util.Map.Entry<String, NSRecord> ref : inLine.entrySet()) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Inline generateDocument:" + ref.getKey());
            }
            generateMessage(ref.getKey(), ref.getValue(), proto, processedMessage);
        }
        for (java.util.Map.Entry<String, NSRecord> ref : references.entrySet()) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "ProtobufUtil:GenerateMessage - Recursive generateDocument:" + ref.getKey());
            }
            generateMessage(ref.getKey(), ref.getValue(), proto, processedMessage);
        }
    } //end generateMessage


    /**
     * Returns true only when the doctype holds more than one field with that name; null doctype or
     * null name returns false.
     */
    public static boolean isDuplicateField(NSRecord doctype, String fieldName) {
        if (doctype != null && fieldName != null) {
            NSField[] dupes = doctype.getFieldsByName(fieldName);
            if (dupes != null && (dupes.length > 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts names made of single-byte letters and digits plus underscores after the first
     * character; the only names allowed to start with '_' are "_env" and "_properties".
     */
    public static boolean isValidPbName(String text) {
        if (text == null || text.trim().length() < 1) {
            return false;
        } else if (Character.isDigit(text.charAt(0))) {
            //protocol buffer names cannot begin with a number
            return false;
        } else if (('_' == text.charAt(0)) && (("_env".equals(text)) || ("_properties".equals(text)))) {
            //sole exception to the first char being "_" is "_env" and "_properties"
            return true;
        }
        // A leading '_' reaches the letter-or-digit test and fails it, so "_id" is rejected while
        // "a_id" is accepted.
        char[] charArr = text.toCharArray();
        for (int index = 0; index < charArr.length; index++) {
            //pb does not allow a "_" in anything except for 1st position
            if ((charArr[index] == '_') && (index != 0)) continue;
            //non '_' char and is alphanumeric?
            if (Character.isLetterOrDigit(charArr[index])) {
            		//Reject multibyte chars
            		String c_string = Character.toString(charArr[index]);
            		
            		// Characters such as 'é' pass isLetterOrDigit but take two UTF-8 bytes, so a
            		// name like "café" is rejected.
            		byte[] c_byte_array = c_string.getBytes(StandardCharsets.UTF_8);
            		if(c_byte_array.length > 1) {
            		    return false;
            		}
                continue;
            }
            //Not a letter or digit
            return false;
        }
        return true;
    }

    // changes:  '.' -> '_'  and  ':' -> '_'
    public static String encodeISName(String text) {
        // Null and empty input is returned unchanged.
        if (text == null || text.length() < 1) {
            return text;
        }

        // Every other character is copied as is, so "pkg.docs:Order" becomes "pkg_docs_Order"; the
        // result is not checked for validity.
        StringBuilder sb = new StringBuilder();
        char[] charArr = text.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            if (charArr[i] == '.') {
                sb.append('_');
            } else if (charArr[i] == ':') {
                sb.append("_");
            } else {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }
}
