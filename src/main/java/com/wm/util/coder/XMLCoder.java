/*
 * Converts a tree of Values, IData, Codable objects, arrays, vectors and scalar objects into typed
 * XML text, and parses that text back into the same kinds of objects. encode writes a header whose
 * root element carries a version attribute, then doEncode walks the data depth-first and writes
 * one element per value; openTag raises the nest indentation counter and closeTag lowers it, so
 * the two must always be paired. decode reads the start of the stream to choose a character
 * encoding, parses a Document, finds the element named by rootTag and hands it to doRecordDecode.
 * doRecordDecode chooses a decoder for each child from its tag, and doArrayDecode and the scalar
 * decoders handle the rest. When useOIDs is on, the shared hash maps objects to ids during
 * encoding and ids to objects during decoding, so an object seen again is written and read back as
 * an idref element.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;
import com.wm.util.xform.DateTimeDT;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

// Encodes Values as XML in UTF8 or the file encoding, and decodes
// XML in its declared encoding, the configured XML encoding or UTF8.
public class XMLCoder extends Coder
{
    /**
     * Written into the root element's version attribute by getHeader; on decode the attribute is
     * parsed into cVersion.
     */
    static final double version = 2.0;
    /**
     * Decoding compares element names against these tags with ==, so a match depends on the parsed
     * names being the very same Name instances.
     */
    static Name recordTag  = Name.create("record");
    static Name arrayTag  = Name.create("array");
    static Name floatTag   = Name.create("float");
    static Name doubleTag = Name.create("double");
    static Name numberTag = Name.create("number");
    static Name dateTag   = Name.create("date");
    static Name CharacterTag = Name.create("Character");
    static Name BooleanTag = Name.create("Boolean");
    static Name valueTag  = Name.create("value");
    static Name listTag   = Name.create("list");
    static Name nullTag   = Name.create("null");
    static Name byteTag   = Name.create("byte");
    static Name objectTag = Name.create("object");
    /**
     * Shared by every instance; each constructor overwrites it with EncUtil.getFileEncoding(), and
     * encode uses it when useUTF8 is false.
     */
    static String fileEncoding = System.getProperty("file.encoding");
    Name rootTag;
    String ctype = "text/xml";
    /**
     * When true, nested elements are indented two spaces per level and followed by newlines; when
     * false, pad returns "" and no newlines are written.
     */
    boolean pretty = true;
    /**
     * Enables object-identity sharing: on encode a repeated object becomes an object element with
     * an idref, and on decode elements with an id attribute are remembered for later idrefs.
     */
    boolean useOIDs = false;
    boolean useXMLHeader = true;
    /**
     * Reset to true by encode; the first Values met is written without its own record element, so
     * the top-level entries sit directly inside the root element.
     */
    boolean first = true;
    /**
     * When true, objects of unsupported types are skipped with nothing written; when false,
     * doEncode throws InvalidDatatypeException for them.
     */
    boolean ignoreInvalid = true;
    boolean useUTF8 = false;
    /**
     * Read from server configuration, false by default; when true, unsupported objects are written
     * as a value element holding their class name, which decodes back as a plain String.
     */
    boolean returnClassName = Config.getBooleanProperty (false, "watt.server.xmlcoder.getUndefinedDataTypeClassName");
    /**
     * On encode this maps object to Integer id; on decode it maps the id attribute string to the
     * decoded object. encode and both decode methods replace it at the start of each call.
     */
    Hashtable hash;
    /**
     * The next id to hand out; inHash and openTag increment it each time an object is registered.
     */
    int nextID = 0;
    /**
     * Current indentation depth; openTag increments it before padding and closeTag decrements it
     * after padding.
     */
    int nest = 0;
    /**
     * Format version of the data being handled: set to version by encode, and by decode to the
     * root's version attribute or 1.0 when that attribute is absent.
     */
    double cVersion;

    /**
     * Matched against the text of float and double elements; these are the strings Float.toString
     * and Double.toString produce for the special values.
     */
    public static final String NUMBER_NAN = "NaN";
    public static final String NUMBER_NEGATIVE_INFINITY = "-Infinity";
    public static final String NUMBER_POSITIVE_INFINITY = "Infinity";

    public XMLCoder()
    {
        this(true);
    }

    /**
     * With utf8 false, output uses the file encoding and the XML declaration carries no encoding
     * attribute.
     */
    public XMLCoder(boolean utf8)
    {
        setRootTag("Values");
        useUTF8 = utf8;
        fileEncoding = EncUtil.getFileEncoding();
    }

    public void setUseXMLHeader(boolean use)
    {
        useXMLHeader = use;
    }

    public void setUseOIDs (boolean use)
    {
        useOIDs = use;
    }

    public void setUseUTF8 (boolean use)
    {
        useUTF8 = use;
    }

    public void setIgnoreInvalid (boolean ignore)
    {
        ignoreInvalid = ignore;
    }

    public void setRootTag(String tag)
    {
        rootTag = Name.create(tag);
    }

    /**
     * With useUTF8 true and root "Values" this yields the declaration with encoding="UTF-8", two
     * newlines, then <Values version="2.0"> and a newline; useXMLHeader false drops only the
     * declaration.
     */
    String getHeader()
    {
        if (useUTF8)
        {
            return Strings.cat(
                useXMLHeader ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" : "",
                "\n\n<",rootTag.toString()," version=\"",
                Double.toString(version),
                "\">\n");
        }

        return Strings.cat(
            useXMLHeader ? "<?xml version=\"1.0\"?>" : "",
            "\n\n<",rootTag.toString()," version=\"",Double.toString(version),
            "\">\n");
    }

    String getFooter()
    {
        return Strings.cat("</",rootTag.toString(),">\n");
    }

    public void setContentType(String ctype)
    {
        this.ctype = ctype;
    }

    public String getContentType()
    {
        return ctype;
    }

    public boolean getReturnClassName()
    {
        return returnClassName;
    }

    public void setReturnClassName (boolean returnClassName)
    {
        this.returnClassName = returnClassName;
    }

    /**
     * Resets the per-call state first, so cVersion, first and hash never carry over from a
     * previous call; a null data argument encodes as an empty Values, which leaves only the header
     * and footer.
     */
    public void encode (OutputStream os, Values data) throws IOException, InvalidDatatypeException
    {
        cVersion = version;
        first = true;
        hash = new Hashtable();
        if (data == null)
        {
            data = new Values();
        }

        Writer stream;
        // The writer is only flushed, never closed, so the caller's OutputStream stays open.
        if (useUTF8)
            stream = new OutputStreamWriter(os, "UTF8");
        else
            stream = new OutputStreamWriter(os, fileEncoding);

        // The header, body and footer must be written in this order for the root element to
        // enclose everything doEncode writes.
        stream.write(getHeader());
        doEncode(stream, null, data);
        stream.write(getFooter());
        stream.flush();
    }

    /**
     * Finds the encoding from the stream's own XML declaration, then from the configured XML
     * encoding, then falls back to UTF8; it then parses the stream and decodes the root element as
     * a named record.
     */
    public Values decode(InputStream is) throws IOException, InvalidDatatypeException
    {
        hash = new Hashtable();
        Document doc = null;
        Node root;
        try
        {
            byte[] bhdr = new byte[64];
            String hdr  = null;

            // Peek at the header, then reset so the parser reads the whole stream.
            is = new BufferedInputStream(is, bhdr.length);
            // The mark's read limit equals the buffer size, so reset stays valid after reading up
            // to 64 bytes; read may return fewer bytes, or -1 for an empty stream.
            is.mark(bhdr.length);
            int i = is.read(bhdr);
            is.reset();
            String encoding = null;
            if (i > 0)   // got some data
            {
                // ISO-8859-1 maps every byte to one char, so the ASCII declaration stays readable
                // whatever encoding the document really uses.
                hdr = new String(bhdr, 0, i, "8859_1");
                encoding = EncUtil.getDocEncoding(hdr.toCharArray(), true);
            }

            // When the header names no encoding, the configured XML encoding is used after
            // trimming; an empty configured value counts as none, and a non-empty one is logged
            // only when debug logging is on.
            if (encoding == null)
            {
                encoding = EncUtil.getXmlEncoding();
                if (null != encoding)
                    encoding = encoding.trim();

                if (null != encoding && encoding.length() > 0 &&
                    JournalLogger.isLogEnabledDebug (35, 76))
                    JournalLogger.logDebug(35, 76,
                                           new String[] {hdr, encoding});
                else if (null != encoding && encoding.length() == 0)
                    encoding = null;
            }

            // Names taken from the document or configuration are mapped to Java charset names;
            // when neither source gave one, UTF8 is assumed.
            if (encoding == null)
                encoding = "UTF8";
            else
                encoding = EncodingNames.getJavaName(encoding);

            doc = new Document(is, null, encoding, false, true);

            // Starting from the first child, sibling nodes are walked until one's local name
            // equals rootTag, so a leading comment or other node before the root is skipped.
            root = doc.getFirstChildWm();
            if (root == null)
            {
                throw new InvalidDatatypeException(
                                CoderExceptionBundle.class,
                                CoderExceptionBundle.XMLCODER_ROOTNULL, "");
            }

            Node newRoot;
            while (rootTag != root.getLocalNameWm())
            {
                newRoot = doc.getNextSiblingOfChild(root);
                if (newRoot == null)
                {
                    // When no sibling matches, the error reports the expected tag, the last node's
                    // local name (or "null") and that node's text.
                    String[] subs = {
                        rootTag.toString(),
                        (root.getLocalNameWm() == null) ? "null" : root.getLocalNameWm().toString(),
                        root.toString()
                    };

                    throw new InvalidDatatypeException(
                                    CoderExceptionBundle.class,
                                    CoderExceptionBundle.XMLCODER_ROOTTAG, "", subs);
                }

                root = newRoot;
            }

            // A missing version attribute means format 1.0; a non-numeric value makes new Double
            // throw NumberFormatException, which is not wrapped here.
            String sVersion = root.getAttributeValue(null, Name.create("version"));
            if (sVersion == null)
            {
                cVersion = 1.0;
            }
            else
            {
                cVersion = (new Double(sVersion)).doubleValue();
            }

        }
        catch (WMDocumentException e)
        {
            // Parser failures are rethrown as InvalidDatatypeException carrying the original
            // message.
            throw new InvalidDatatypeException(e.toString());
        }

        // The root is decoded with names, so the result is a Values built from its children.
        return (Values)doRecordDecode((ElementNode)root, true, null);
    }

    /**
     * Same as decode(InputStream), but decodes an already parsed Document.
     *
     * @param doc  the document to decode
     * @return  a Values object
     * @throws IOException
     * @throws InvalidDatatypeException
     */
    public Values decode (Document doc) throws IOException, InvalidDatatypeException
    {
        // Performs the same root search and version read as the stream decode, without any
        // encoding detection, and still starts a fresh id table.
        hash = new Hashtable();
        Node root;

        try
        {
            root = doc.getFirstChildWm();
            if (root == null)
            {
                throw new InvalidDatatypeException(
                                CoderExceptionBundle.class,
                                CoderExceptionBundle.XMLCODER_ROOTNULL, "");
            }

            Node newRoot;
            while (rootTag != root.getLocalNameWm())
            {
                newRoot = doc.getNextSiblingOfChild(root);
                if (newRoot == null)
                {
                    String[] subs = {
                        rootTag.toString(),
                        (root.getLocalNameWm() == null) ? "null" : root.getLocalNameWm().toString(),
                        root.toString()
                    };

                    throw new InvalidDatatypeException(
                                    CoderExceptionBundle.class,
                                    CoderExceptionBundle.XMLCODER_ROOTTAG, "", subs);
                }

                root = newRoot;
            }

            String sVersion = root.getAttributeValue(null, Name.create("version"));
            if (sVersion == null)
            {
                cVersion = 1.0;
            }
            else
            {
                cVersion = (new Double(sVersion)).doubleValue();
            }
        }
        catch (WMDocumentException e)
        {
            throw new InvalidDatatypeException(e.toString());
        }

        return (Values)doRecordDecode((ElementNode)root, true, null);
    }

    /**
     * Returns true only when useOIDs is on and the object already has an id, in which case it has
     * written an empty object element, for example <object idref="3" name="x"/>. On first sight it
     * registers a new id and returns false so the caller writes the object in full. Hashtable
     * matches keys by equals, so two distinct but equal objects, such as equal Strings, also count
     * as a repeat.
     */
    boolean inHash(Writer stream, Object o, String name) throws IOException
    {
        if (!useOIDs) return false;
        if (o == null) return false;

        Integer i = (Integer)hash.get(o);
        if (i == null)
        {
            hash.put(o, new Integer(nextID++));
            return false;
        }
        else
        {
            stream.write(Strings.cat(pad(nest+1),
                "<" + objectTag.toString()
                ,name("idref",i.toString())
                ,name("name",name)
                ,"/>"
                ,pretty ? "\n" : "" ));
            return true;
        }
    }

    /**
     * Two spaces per level, so pad(3) gives six spaces; always "" when pretty is off.
     */
    String pad(int len)
    {
        if (!pretty)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++)
        {
            sb.append("  ");
        }

        return sb.toString();
    }

    /**
     * Builds an attribute fragment such as name="k" with a leading space, or "" for a null value,
     * so optional attributes simply drop out of the tag.
     */
    String name(String attr, String val)
    {
        if (val != null)
        {
            return Strings.cat(" ",attr,"=\"",val,"\"");
        }

        return "";
    }

    /**
     * Builds a start tag and chooses its type and depth attributes from the runtime class of o;
     * the flag value marks elements whose text content follows the tag on the same line, so no
     * newline is written after them.
     */
    String openTag(Name type, String name, Object o,String javaclass)
    {
        String depth = null;
        String subtype = null;
        String oid   = null;
        boolean value = false;

        // The id is normally already present because doEncode calls inHash first; a missing one is
        // assigned here.
        if (useOIDs)
        {
            Integer i = (Integer)hash.get(o);
            if (i == null)
            {
                hash.put(o, i = new Integer(nextID++));
            }

            oid = i.toString();
        }

        if (o instanceof String)
        {
           value = true;
        }
        else if (o instanceof String[])
        {
            subtype = valueTag.toString();
            depth = "1";
        }
        else if (o instanceof String[][])
        {
            subtype = valueTag.toString();
            depth = "2";
        }
        else if (o instanceof Values[])
        {
            subtype = recordTag.toString();
            depth = "1";
        }
        else if (o instanceof IData[])
        {
            subtype = recordTag.toString();
            depth = "1";
        }
        else if (o instanceof ValuesCodable[])
        {
            subtype = recordTag.toString();
            depth = "1";
        }
        else if (o instanceof IDataCodable[])
        {
            subtype = recordTag.toString();
            depth = "1";
        }
        else if (o instanceof IDataPortable[])
        {
            subtype = recordTag.toString();
            depth = "1";
        }
        else if (o instanceof Object[])
        {
            int len = ((Object[])o).length;
            Class firstNonNullClass = Object.class;
            for (int i = 0; i < len; i++)
            {
                if (((Object[])o)[i] != null)
                {
                    firstNonNullClass = ((Object[])o)[i].getClass();
                    break;
                }
            }

            // check whether all non-null elements are instances of the
            // first non-null element's class
            boolean same = true;
            if (firstNonNullClass == Object.class)
            {
               same = false;
            }
            else
            {
                for (int i = 0; i < len; i++)
                {
                    if (((Object[])o)[i] != null)
                    {
                        same = firstNonNullClass.isInstance(((Object[])o)[i]);
                        if (!same)
                        {
                           break;
                        }
                    }
                }
            }

            if (!same)
            {
                subtype = objectTag.toString();
                depth = "1";
            }
            else
            {
                if (o instanceof Boolean[] ||
                    o instanceof Character[] ||
                    o instanceof Date[] ||
                    o instanceof Number[] ||
                    o instanceof Vector[])
                {
                    subtype = objectTag.toString();
                    depth = "1";
                    try
                    {
                        javaclass = firstNonNullClass.getName();
                    }
                    catch (Exception cce)
                    {
                        javaclass = null;
                    }
                }
                else
                {
                    subtype = valueTag.toString();
                }

               // Every Object[] that reaches this branch ends with depth 1, whatever was set
               // above.
               depth = "1";
            }
        }
        else if (o instanceof Number)
        {
            String s = o.getClass().getName();
            subtype = s.substring(s.lastIndexOf('.')+1);
            value  = true;
        }
        else if (o instanceof Date)
        {
            value = true;
        }
        else if (o instanceof Boolean)
        {
            value = true;
        }
        else if (o instanceof Character)
        {
            value = true;
        }
        else if(returnClassName)
        {
            value = true;
        }

        // Attributes appear in the fixed order name, type, depth, id, javaclass, for example
        // <array name="x" type="value" depth="1">.
        String tag = Strings.cat(
            type.toString(),
            name("name", name),
            name("type", subtype),
            name("depth", depth),
            name("id", oid),
            name("javaclass", javaclass));

        // nest is raised before padding, so a child written from nest 0 is indented one level.
        return Strings.cat(pretty ? pad(++nest) : "",
            "<", tag, ">", pretty && !value ? "\n" : "");
    }

    String closeTag(Name type)
    {
        return closeTag(type, pretty);
    }

    /**
     * pad is false for inline elements so the closing tag follows their text directly; nest is
     * lowered only after padding, so the closing tag lines up with its start tag.
     */
    String closeTag(Name type, boolean pad)
    {
        String s = Strings.cat(pad ? pad(nest) : "","</",type.toString(),">",
                               pretty ? "\n" : "");
        nest--;
        return s;
    }

    /**
     * Recursively writes one value as an element named by name; null names are used for list and
     * array members and for the top-level call. inHash runs before anything else, so a repeated
     * object produces only an idref element.
     */
    void doEncode(Writer stream, String name, Object data) throws IOException
    {
        if (inHash(stream, data, name))
        {
            return;
        }

        // The name goes through XMLCoderHelper.encodeString here, after inHash, which receives it
        // unchanged.
        name = XMLCoderHelper.encodeString(name);

        // Null values become a self-closing null element one level deeper; nest does not change
        // because no start tag is opened.
        if (data == null)
        {
            stream.write(Strings.cat(pad(nest+1),
                "<", nullTag.toString(),
                (name != null ? Strings.cat(" name=\"",name,"\"") : ""),
                "/>",
                pretty ? "\n" : ""));
            return;
        }

        // Wrapper interfaces are unwrapped first: a ValuesCodable becomes its Values and a
        // StringCodable becomes its string value.
        if (data instanceof ValuesCodable)
        {
            data = ((ValuesCodable)data).getValues();
        }

        if (data instanceof StringCodable)
        {
            data = ((StringCodable)data).getValue();
        }

        if ((data instanceof Codable) || (data instanceof ValuesCodable))
        {
            // Codable takes priority over IDataCodable, IData and IDataPortable
            ; // noop
        }
        else if (data instanceof IDataCodable)
        {
            // IDataCodable, IData and IDataPortable are all converted to Values so they share the
            // record branch below.
            data = Values.use(((IDataCodable)data).getIData());
        }
        else if (data instanceof IData)
        {
            data = Values.use((IData)data);
        }
        else if (data instanceof IDataPortable)
        {
            data = Values.use(((IDataPortable)data).getAsData());
        }

        if (data instanceof Values)
        {
            // Only the first Values of an encode call skips its record element; every later one,
            // including nested records, is wrapped in record tags that carry its class name as
            // javaclass.
            boolean doTag = !first;
            first = false;

            if (doTag)
            {
                stream.write(openTag(recordTag, name, data,data.getClass().getName()));
            }

            IData idata = ((Values)data).getIData();

            IDataCursor cur = idata.getCursor();
            while (cur.next())
            {
                String k      = cur.getKey();
                Object v = cur.getValue();
                // rewrap it back
                v = Values.wrapIData(v);

                // Each entry is written under its key, in cursor order, through the same
                // recursion.
                doEncode(stream, k, v);
            }

            if (doTag)
            {
                stream.write(closeTag(recordTag));
            }
        }
        else if (data instanceof Codable)
        {
            // javaclass is the Codable's class name, which doRecordDecode uses to instantiate the
            // same class; values are written in the order getValueKeys returns them.
            stream.write(openTag(recordTag, name, data,data.getClass().getName()));
            String[] k = ((Codable)data).getValueKeys();
            for (int i = 0; i < k.length; i++)
            {
                doEncode(stream, k[i], ((Codable)data).getValue(k[i]));
            }
            stream.write(closeTag(recordTag));
        }
        else if (data instanceof Vector)
        {
            // List members are written without names, so they decode back into a Vector in the
            // same order.
            stream.write(openTag(listTag, name,data,null));
            for (int i = 0; i < ((Vector)data).size(); i++)
            {
                doEncode(stream, null, ((Vector)data).elementAt(i));
            }
            stream.write(closeTag(listTag));
        }
        else if (data instanceof Float)
        {
            // Float and Double text comes from toString, so NaN and the infinities appear as the
            // strings the decoders check for.
            stream.write(openTag(floatTag, name,data,null));
            stream.write(((Float)data).toString());
            stream.write(closeTag(floatTag,false));
        }
        else if (data instanceof Double)
        {
            stream.write(openTag(doubleTag, name,data,null));
            stream.write(((Double)data).toString());
            stream.write(closeTag(doubleTag,false));
        }
        else if (data instanceof Number)
        {
            // Other Number subclasses go under the number tag, and the type attribute from openTag
            // records the simple class name.
            stream.write(openTag(numberTag, name,data,null));
            stream.write(((Number)data).toString());
            stream.write(closeTag(numberTag,false));
        }
        else if (data instanceof java.util.Date)
        {
            stream.write(openTag(dateTag, name,data,null));
            stream.write(DateTimeDT.encode((Date)data));
            stream.write(closeTag(dateTag,false));
        }
        else if (data instanceof Character)
        {
            stream.write(openTag(CharacterTag, name,data,null));
            Character chr = (Character) data;
            int ch = chr.charValue();
            if (ch == '<')
            {
                stream.write("&lt;");
            }
            else if (ch == '>')
            {
                stream.write("&gt;");
            }
            else if (ch == '&')
            {
                stream.write("&amp;");
            }
            else
            {
                stream.write(chr.toString());
            }
            stream.write(closeTag(CharacterTag,false));
        }
        else if (data instanceof Boolean)
        {
            stream.write(openTag(BooleanTag,name,data,null));
            stream.write(((Boolean) data).toString());
            stream.write(closeTag(BooleanTag,false));
        }
        else if (data instanceof String)
        {
            stream.write(openTag(valueTag, name,data,null));
            String dStr = (String)data;
            int iLength = dStr.length();
            // Escapes character by character; write(int) writes the char itself, not its numeric
            // value.
            for (int i=0;i<iLength;i++)
            {
                int ch = dStr.charAt(i);
                if (ch == '<')
                {
                    stream.write("&lt;");
                }
                else if (ch == '>')
                {
                    stream.write("&gt;");
                }
                else if (ch == '&')
                {
                    stream.write("&amp;");
                }
                else
                {
                    stream.write(ch);
                }
            }
            stream.write(closeTag(valueTag,false));
        }
        else if (data instanceof byte[])
        {
            stream.write(openTag(byteTag,name,data,null));
            // The bytes are Base64-encoded; because openTag writes a newline for byte arrays, the
            // text sits between two lines and the closing tag is padded.
            byte[] encoded = Base64.encode((byte[])data, false);

            String tmp = new String(encoded);
            stream.write(tmp);
            stream.write(closeTag(byteTag));
        }
        else if (data instanceof Object[])
        {
            // Each member is written without a name; nested arrays such as the rows of a
            // String[][] recurse into inner array elements.
            stream.write(openTag(arrayTag, name,data,null));
            Object[] oArray = (Object[]) data;
            int iLength = oArray.length;
            for (int i=0;i<iLength;i++)
            {
                doEncode(stream,null, oArray[i]);
            }
            stream.write(closeTag(arrayTag));
        }
        else
        {
            // Unsupported types: when returnClassName is set, the class name is written as a
            // value; otherwise, unless ignoreInvalid is set, encoding fails; if neither flag
            // applies, nothing is written, not even the key.
            if (returnClassName)
            {
                stream.write(openTag(valueTag, name,data,null));
                stream.write(data.getClass().getName());
                stream.write(closeTag(valueTag,false));
            }
            else if (!ignoreInvalid)
            {
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.IDATAXMLCODER_ENCODING, "", data.getClass().getName());
            }
        }
    }

    /**
     * Returns the element's text and registers it under the element's id when useOIDs is on.
     */
    public String doStringDecode(ElementNode e) throws IOException, WMDocumentException
    {
        return (String) putHash(e.getText(),e);
    }

    public Boolean doBooleanDecode(ElementNode e) throws IOException
    {
        Boolean b = null;
        try
        {
            // new Boolean(String) yields true only for "true" in any case and false for any other
            // text, so only the text read itself can fail here.
            b = new Boolean(e.getText());
        }
        catch (Throwable t)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", t.toString());
        }

        return (Boolean) putHash(b,e);
    }

    /**
     * The element's text is turned into bytes with the platform charset and then Base64-decoded;
     * doStringDecode registers the text string under the id, not the resulting byte array.
     */
    private Object doBytesDecode (ElementNode ne) throws IOException, WMDocumentException
    {
        byte[] b = null;
        String tmp = doStringDecode(ne);

        b = tmp.getBytes();
        b = Base64.decode(b);
        return b;
    }

    public Character doCharacterDecode(ElementNode e) throws IOException
    {
        Character C = null;
        try
        {
            // Takes the first character of the text, which the parser has already unescaped; empty
            // text makes charAt throw, and that is reported as a decoding error.
            C = new Character(e.getText().charAt(0));
        }
        catch (Throwable t)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                CoderExceptionBundle.IDATAXMLCODER_DECODING_1, "", t.toString());
        }

        return (Character)putHash(C, e);
    }

    public Date doDateDecode(ElementNode e) throws InvalidDatatypeException
    {
        Date dt;
        try
        {
            Object[] sig = new Object[] { e.getText() };
            // Parsing is delegated to DateTimeDT.decode, the counterpart of the encoder's
            // DateTimeDT.encode; any failure becomes an error naming "date".
            dt = DateTimeDT.decode((String) sig[0]);
        }
        catch (Exception ex)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", "date");
        }

        return (Date) putHash(dt,e);
    }

    private Number doFloatDecode(ElementNode e) throws IOException
    {
        // The type attribute, "Float" as openTag writes it, is used only in the error message.
        String type = attribute(e,"type");
        Number n;
        try
        {
            String floatStr = e.getText();
            // they might be Float.NaN etc or the string representation of them.
            if (floatStr.equals (NUMBER_NAN))
            {
                n = new Float(Float.NaN);
            }
            else if (floatStr.equals (NUMBER_NEGATIVE_INFINITY))
            {
                n = new Float(Float.NEGATIVE_INFINITY);
            }
            else if (floatStr.equals (NUMBER_POSITIVE_INFINITY))
            {
                n = new Float(Float.POSITIVE_INFINITY);
            }
            else
            {
                n = new Float(floatStr);
            }
        }
        catch (Exception ex)
        {
            String[] subs = { type, ex.toString() };
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
               CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs);
        }

        return (Number) putHash(n,e);
    }

    private Number doDoubleDecode(ElementNode e) throws IOException
    {
        String type = attribute(e, "type");
        Number n;
        try
        {
            String doubleStr = e.getText();
            // they might be Double.NaN etc or the string representation of them.
            if (doubleStr.equals (NUMBER_NAN))
            {
                n = new Double(Double.NaN);
            }
            else if (doubleStr.equals (NUMBER_NEGATIVE_INFINITY))
            {
                n = new Double(Double.NEGATIVE_INFINITY);
            }
            else if (doubleStr.equals (NUMBER_POSITIVE_INFINITY))
            {
                n = new Double(Double.POSITIVE_INFINITY);
            }
            else
            {
                n = new Double(doubleStr);
            }
        }
        catch (Exception ex)
        {
            String[] subs = { type, ex.toString() };
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                CoderExceptionBundle.IDATAXMLCODER_DECODING, "", subs);
        }

        return (Number) putHash(n,e);
    }

    /**
     * Resolves the type attribute as a class name by trying java.lang, then com.wm.data, then
     * java.math. Example: "Integer" resolves to java.lang.Integer and is built with new
     * Integer(text), while "BigDecimal" reaches java.math when the first two packages do not have
     * it. The class must be a Number with a public String constructor; any failure, including a
     * missing type, which gives the name "java.lang.null", is reported as a decoding error naming
     * the type.
     */
    public Number doNumberDecode(ElementNode e) throws IOException
    {
        String type = attribute(e,"type");

        // try java.lang first
        Class cl = null;
        try
        {
            // initialize false loads the class without running its static initializers.
            cl = Class.forName("java.lang." + type, false, XMLCoder.class.getClassLoader());
        }
        catch (Exception e1) {}

        // then com.wm.data
        if (cl == null)
        {
            try
            {
                cl = Class.forName("com.wm.data." + type, false, XMLCoder.class.getClassLoader());
            }
            catch (Exception e1) {}
        }

        Number n;
        try
        {
            if (cl == null)
            {
                // is it then a java.math class ?
                cl = Class.forName("java.math." + type, false, XMLCoder.class.getClassLoader());
            }

            if (!Number.class.isAssignableFrom(cl))
            {
                throw new InvalidDatatypeException(CoderExceptionBundle.class,
                    CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", type);
            }

            // The constructor is found and called through a method handle, so exceptions thrown by
            // it pass through the Throwable catch below.
            java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findConstructor(cl, java.lang.invoke.MethodType.methodType(void.class, String.class));

            n = (Number) mh.invoke(e.getText());
        }
        catch (Throwable ex)
        {
            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", type);
        }
        return (Number) putHash(n, e);
    }

    /**
     * An object element returns the earlier object it refers to and a null element returns null;
     * an array with no type attribute decodes to null, and a missing depth means 1.
     */
    public Object doArrayDecode(ElementNode e) throws IOException, WMDocumentException
    {
        if (name(e) == objectTag)
        {
            return getHash(e);
        }

        if (name(e) == nullTag)
        {
            return null;
        }

        String t = attribute(e,"type");
        String d = attribute(e,"depth");
        if (t == null)
        {
           return null;
        }

        // A non-numeric depth makes parseInt throw NumberFormatException.
        int depth = (d != null) ? Integer.parseInt(d) : 1;
        String javaclass = attribute(e, "javaclass");
        Name type = Name.create(t);
        return doArrayDecode(e, type, depth, javaclass);
    }

    /**
     * Recursive worker: at depth above 1 it collects nested array children and decodes each one
     * with depth reduced by one. The result's component type follows type and depth: depth 2 gives
     * String[][], value gives String[], object gives Object[] or an array of javaclass, and
     * anything else gives Values[]. Example: a depth-2 value array with two inner arrays becomes a
     * String[2][] whose rows are String[] from the recursive calls.
     */
    public Object doArrayDecode(ElementNode e, Name type, int depth, String javaclass)
      throws IOException, WMDocumentException
    {
        if (name(e) == objectTag)
        {
            return getHash(e);
        }

        boolean objectType = (type == objectTag);

        ElementNode[] c = children(e, depth > 1 ? arrayTag : type);
        if (c == null)
        {
            return null;
        }

        Object[] co;
        if (depth == 2)
        {
            co = new String[c.length][];
        }
        else if (type == valueTag)
        {
            co = new String[c.length];
        }
        else if (type == objectTag)
        {
            if (javaclass == null)
            {
                co = new Object[c.length];
            }
            else
            {
                try
                {
                    // When javaclass can be loaded, the array is created with that component type,
                    // so a Date[] encodes and decodes as Date[]; if loading fails, Object[] is
                    // used instead.
                    co = (Object[])Array.newInstance(Class.forName(javaclass, false, XMLCoder.class.getClassLoader()), c.length);
                }
                catch (Exception cce)
                {
                    co = new Object[c.length];
                }
            }
        }
        else
        {
            co = new Values[c.length];
        }

        for (int i = 0; i < c.length; i++)
        {
            ElementNode ne = c[i];
            // References and nulls are resolved before any type dispatch, so they keep their
            // positions among the other members.
            if (name(ne) == objectTag)
            {
                // reuse object, no need to decode
                co[i] = getHash(ne);
            }
            else if (name(ne) == nullTag)
            {
                co[i] = null;
            }
            else if (depth > 1)
            {
                co[i] = doArrayDecode(ne, type, depth-1, javaclass);
            }
            else
            {
                // In object arrays each member's own tag chooses its decoder, which reassigns type
                // on every iteration; objectType stays true so the cast step after the loop is
                // skipped for them.
                if (objectType)
                {
                    type = name(ne); // new type will be name(ne)
                }
                if (type == valueTag)
                {
                    if (name(ne) != nullTag)
                        co[i] = doStringDecode(ne);
                    // else already set it to null!
                }
                else if (type == recordTag)
                {
                    co[i] = (Values) doRecordDecode(ne, true, null);
                }
                else if (type == listTag)
                {
                    co[i] = (Vector) doRecordDecode(ne, false, null);
                }
                else if (type == floatTag)
                {
                    co[i] = doFloatDecode(ne);
                }
                else if (type == doubleTag)
                {
                    co[i] = doDoubleDecode(ne);
                }
                else if (type == numberTag)
                {
                    co[i] = doNumberDecode(ne);
                }
                else if (type == BooleanTag)
                {
                    co[i] = doBooleanDecode(ne);
                }
                else if (type == CharacterTag)
                {
                    co[i] = doCharacterDecode(ne);
                }
                else if (type == dateTag)
                {
                    co[i] = doDateDecode(ne);
                }
                else
                {
                    // Tags without a branch here, such as byte or array inside an object array,
                    // leave the member null.
                    co[i] = null;
                }
            }
        }

        // The casts succeed because co was created with the matching component type above; other
        // combinations fall through to the untyped putHash.
        if (depth == 2)
        {
            if (type == valueTag)
            {
               return (String[][]) putHash((String[][])co, e);
            }
        }
        else if (!objectType)
        {
            if (type == valueTag)
            {
               return (String[]) putHash((String[])co, e);
            }
            else if (type == recordTag)
            {
               return (Values[]) putHash((Values[])co,e);
            }
        }

        return putHash(co,e);
    }

    Name name(ElementNode e)
    {
        return e.getLocalNameWm();
    }

    /**
     * Keeps element children only (node type 1 is the DOM element node type). For objectTag every
     * named element is accepted; otherwise only elements of the requested type plus null and
     * object elements are kept, and other tags are dropped silently.
     */
    ElementNode[] children(ElementNode e, Name type) throws WMDocumentException
    {
        List v = new List(); // all children of e
        List c = new List(); // children of type

        // make the list 'v' that has just the element Nodes.
        Node node = e.getFirstChildWm();
        for (node = e.getFirstChildWm(); node != null; node = e.getNextSiblingOfChild (node))
        {
            short nodeType = node.getNodeType ();
            Node current = node;
            if (nodeType == 1) // element node
                v.addElement(node);
        }

        for (int i = 0; i < v.size(); i++)
        {
            ElementNode ne = (ElementNode)(v.elementAt(i));
            Name n = name(ne);
            if (type == objectTag && n != null)
            {
                // accept the current record even if tags don't match.
                c.addElement(ne);
            }
            else if (n == type || n == nullTag || n == objectTag)
            {
                c.addElement(ne);
            }
        }
        ElementNode[] ret = new ElementNode[c.size()];
        c.copyInto(ret);
        return ret;
    }

    /**
     * Resolves an idref only against objects already decoded earlier in document order; an idref
     * that was never registered yields null.
     */
    Object getHash(ElementNode e)
    {
        String oid = attribute(e,"idref");
        Object o = hash.get(oid);
        return o;
    }

    /**
     * Returns o unchanged so callers can wrap their return value; it registers o only when useOIDs
     * is on, o is not null and the element has an id attribute.
     */
    Object putHash(Object o, ElementNode e)
    {
        if (!useOIDs || o == null)
        {
           return o;
        }

        String oid = attribute(e,"id");
        if (oid != null)
        {
            hash.put(oid,o);
        }

        return o;
    }

    String attribute(ElementNode e, String attr)
    {
        // Attributes are read with no namespace; callers treat a null result as a missing
        // attribute.
        return e.getAttributeValue(null, Name.create(attr));
    }

    /**
     * With withNames, builds a Values, or, when asClass is given, an instance of that Codable
     * class; without names, builds a Vector, or an ArrayList when asClass is given. Each element
     * child is decoded by its tag and stored under its name attribute for named containers, or
     * appended for lists. An unknown tag throws, while a parser exception is logged and the
     * entries read so far are returned.
     */
    public Object doRecordDecode(ElementNode e, boolean withNames, String asClass) throws IOException
    {
        if (name(e) == objectTag)
        {
            return getHash(e);
        }

        // or else it is recordTag / listTag.

        Object ret;
        if (withNames)
        // good old Values
        {
            if (asClass == null)
            {
                ret    = new Values();
            }
            else
            {
                try
                {
                    // The javaclass name is passed through getEquiv before loading; the class must
                    // implement Codable and have a public no-argument constructor, and any
                    // failure, including the checks below, is reported with the class name.
                    asClass = getEquiv(asClass);
                    Class recordClass = Class.forName(asClass, false, XMLCoder.class.getClassLoader());
                    if (!Codable.class.isAssignableFrom(recordClass))
                    {
                        throw new InvalidDatatypeException(CoderExceptionBundle.class,
                            CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", asClass);
                    }
                    java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findConstructor(recordClass, java.lang.invoke.MethodType.methodType(void.class));
                    ret = (Object) mh.invoke ();
                    if (!(ret instanceof Codable))
                    {
                        throw new InvalidDatatypeException(CoderExceptionBundle.class,
                            CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", asClass);
                    }
                }
                catch (Throwable ex)
                {
                    throw new InvalidDatatypeException(CoderExceptionBundle.class,
                        CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", asClass);
                }
            }
        }
        else if (asClass == null)
        {
            ret     = new Vector();
        }
        else
        {
            ret     = new ArrayList();
        }

        List c = new List(); // children of type

        try
        {
            Node node = e.getFirstChildWm();
            IDataCursor cur = null;

            // only element children are decoded
            for (node = e.getFirstChildWm(); node != null; node = e.getNextSiblingOfChild (node))
            {
                short nodeType = node.getNodeType ();
                Node current = node;
                if (nodeType == 1) // element node
                    c.addElement(node);
            }

            if (c != null)
            {
                // The Values check comes before the Codable check below, so a Codable class that
                // is also a Values is filled through this cursor.
                if (ret instanceof Values)
                {
                    // one cursor for all inserts
                    cur = ((Values)ret).getIData().getCursor();
                }

                for  (int i = 0; i < c.size(); i++)
                {
                    ElementNode ne = (ElementNode)c.elementAt(i);
                    Name n = ne.getLocalNameWm();
                    if (n != null)
                    {
                        String nm = attribute(ne,"name");
                        String cl = attribute(ne, "javaclass");
                        Object v;

                        if (n == recordTag)
                        {
                            // Nested records pass their own javaclass, so Codable objects are
                            // rebuilt as their encoded class.
                            v = doRecordDecode(ne, true /*forValuesTag*/, cl);
                        }
                        else if (n == listTag)
                        {
                            // List elements always decode into a Vector because no class is
                            // passed.
                            v = doRecordDecode(ne, false /*forListTag*/, /*notNeeded*/null);
                        }
                        else if (n == arrayTag)
                        {
                            v = doArrayDecode(ne);
                        }
                        else if (n == valueTag)
                        {
                            v = doStringDecode(ne);
                        }
                        else if (n == floatTag)
                        {
                            v = doFloatDecode(ne);
                        }
                        else if (n == doubleTag)
                        {
                            v = doDoubleDecode(ne);
                        }
                        else if (n == numberTag)
                        {
                            v = doNumberDecode(ne);
                        }
                        else if (n == dateTag)
                        {
                            v = doDateDecode(ne);
                        }
                        else if (n == BooleanTag)
                        {
                            v = doBooleanDecode(ne);
                        }
                        else if (n == CharacterTag)
                        {
                            v = doCharacterDecode(ne);
                        }
                        else if (n == byteTag)
                        {
                            v = doBytesDecode(ne);
                        }
                        else if (n == objectTag)
                        {
                            v = getHash(ne);
                        }
                        else if (n == nullTag)
                        {
                            // explicit null value
                            v = null;
                        }
                        else
                        {
                            // Any tag outside the known set aborts decoding of the whole document.
                            throw new InvalidDatatypeException(CoderExceptionBundle.class,
                                CoderExceptionBundle.IDATAXMLCODER_DECODING_2, "", n.toString());
                        }

                        if (ret instanceof Values)
                        {
                            if (nm!=null)
                            {
                                // Names are passed through XMLCoderHelper.decodeString, the
                                // decoding counterpart of the encoder's encodeString; an element
                                // without a name attribute is inserted under the key "".
                                cur.insertAfter(XMLCoderHelper.decodeString(nm), v);
                            }
                            else
                            {
                                cur.insertAfter("", v);
                            }
                        }
                        else if (ret instanceof Vector)
                        {
                            ((Vector)ret).addElement(v);
                        }
                        else if (ret instanceof ArrayList)
                        {
                            ((ArrayList)ret).add(v);
                        }
                        else if (ret instanceof Codable)
                        {
                            ((Codable)ret).setValue(nm, v);
                        }
                    }
                }
            }
        }
        catch (WMDocumentException ex)
        {
            // Only the message is logged; decoding does not fail, and the partly filled container
            // is still registered and returned.
            String[] args = new String[1];
            args[0] = ex.toString();
            JournalLogger.log(8, 76, 2, args);
        }

        // The container is registered only after all its children, so an idref inside it to the
        // container itself resolves to null.
        return putHash(ret,e);
    }
}
