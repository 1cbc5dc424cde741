/*
 * Converts IData documents to and from protobuf messages, using a protobuf Descriptor taken from
 * the NSRecord or from a generated gRPC message. On the encode side, encode and encodeGRPC pass
 * the document to _encode. _encode walks the IData cursor and maps each key to a descriptor field,
 * adapting Java types through transformDataType and recursing into nested messages. Keys with no
 * usable field are gathered into one IData, serialized with IDataBinCoder and stored under a
 * reserved unknown field number. On the decode side, decode and decodeGRPC turn bytes or a
 * generated message into a DynamicMessage for _decode, which walks the record's fields, converts
 * values back to the declared Java classes and restores the gathered entries. The descriptor is
 * cached in the type field on first use and shared by later calls on the same instance.
 */
package com.wm.util.coder;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.DynamicMessage.Builder;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet.Field;
import com.wm.data.BasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Table;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * Each instance keeps per-record state: the record, the cached descriptor, and the reference
 * manager and class loader handed to every IDataBinCoder it creates, so all calls on one instance
 * use the same descriptor once it is cached.
 */
public class IDataProtoBufCoder extends IDataCoder {
    /**
     * Matches the literal 1 that the logging calls pass for per-call and per-message debug
     * messages.
     */
    static final int debugLevel = 1;
    /**
     * Matches the literal 5 that the logging calls pass for per-field and per-value trace
     * messages.
     */
    static final int traceLevel = 5;

    /**
     * Field number under which _encode stores the IDataBin-encoded leftover entries and where
     * _decode looks for them; the methods use the literal value rather than this constant. It is
     * the largest field number the protobuf format allows (2^29 - 1).
     */
    public static final int UNKNOWN_FILDSET_ID = 536870911;

    /**
     * Static, so it is shared by all instances; every public encode and decode entry point
     * re-reads it first, so a change to the logging setup takes effect on the next call without a
     * new coder.
     */
    static boolean debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
    /**
     * Same text that getContentType returns as a literal.
     */
    static final String ctype = "application/x-wmidataprotobuf";
    /**
     * Set to true by every constructor, because they all delegate to the record plus
     * reference-manager constructor.
     */
    private boolean gEncodeUnkAsStr;
    /**
     * Passed to every IDataBinCoder this class creates, both for the unknown field set and for
     * BYTES values, so encoding and decoding share the same reference handling.
     */
    private IDataCoder.ReferenceManager gRefMgr;
    /**
     * Null unless given to a constructor or to setPriorityClassLoader; it is handed to each
     * IDataBinCoder this class creates.
     */
    private ClassLoader priorityClassLoader;
    /**
     * Record whose descriptor drives encode and decode and whose field list drives _decode; its
     * name also appears in debug messages and exception texts.
     */
    private NSRecord gNsr;
    /**
     * Cached descriptor: loaded lazily from gNsr by encode and decode, and replaced by encodeGRPC
     * with the message's descriptor; once it is set, it is never reloaded from gNsr.
     */
    private Descriptor type;

    /**
     * Uses a fresh DefaultReferenceManager and leaves the priority class loader null.
     */
    public IDataProtoBufCoder(NSRecord nsr) {
        this(nsr, new IDataCoder.DefaultReferenceManager());
    }

    /**
     * The class loader is set right after the shared constructor runs, so it is in place before
     * any encode or decode can create an IDataBinCoder.
     */
    public IDataProtoBufCoder(NSRecord nsr, ClassLoader theClassLoader, IDataCoder.ReferenceManager refMgr) {
        this(nsr, refMgr);
        this.setPriorityClassLoader(theClassLoader);
    }

    /**
     * Combines a priority class loader with a fresh DefaultReferenceManager.
     */
    public IDataProtoBufCoder(NSRecord nsr, ClassLoader theClassLoader) {
        this(nsr, theClassLoader, new IDataCoder.DefaultReferenceManager());
    }

    /**
     * Every other constructor ends up here; the descriptor starts null so that the first encode or
     * decode fetches it from the record.
     */
    public IDataProtoBufCoder(NSRecord nsr, IDataCoder.ReferenceManager refMgr) {
        this.gRefMgr = refMgr;
        this.gEncodeUnkAsStr = true;
        this.gNsr = nsr;
        this.type = null;
    }

    @Override
    public String getContentType() {
        return "application/x-wmidataprotobuf";
    }

    public boolean getEncodeUnkAsString() {
        return this.gEncodeUnkAsStr;
    }

    public void setEncodeUnkAsString(boolean bVal) {
        this.gEncodeUnkAsStr = bVal;
    }

    @Override
    public void encode(OutputStream os, IData doc) throws IOException, InvalidDatatypeException {
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
        Builder msgBuilder = null;
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:encode - BEGIN NSRecord:" + this.gNsr.getNSName());
        }

        // The lookup runs only while no descriptor is cached, so the record is asked at most once
        // per instance unless encodeGRPC has already set type.
        if (this.type == null && this.gNsr != null) {
            this.type = this.gNsr.getProtoBufDescriptor();
            if (this.type == null) {
                throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_NO_DESCRIPTOR, this.gNsr.getNSName().getFullName(), CoderExceptionBundle.class.getClassLoader());
            }
        }

        if (this.type != null) {
            msgBuilder = DynamicMessage.newBuilder(this.type);
        }

        this._encode(msgBuilder, this.type, doc);
        // buildPartial skips the required-field check that build performs, so documents lacking
        // required fields still serialize.
        DynamicMessage msg = msgBuilder.buildPartial();
        msg.writeTo(os);
    }

    /**
     * Merges doc into a generated gRPC message. The message's descriptor becomes the cached type,
     * a DynamicMessage of that type is filled by _encode, and its fields are merged onto a builder
     * copied from msg. Under protobuf merge rules, singular fields set by doc replace msg's values
     * and repeated fields from doc are appended. A null msg is returned as is and doc is ignored.
     */
    public GeneratedMessageV3 encodeGRPC(GeneratedMessageV3 msg, IData doc) throws IOException {
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
        DynamicMessage bld = null;
        Builder msgBuilder = null;
        Message.Builder bmsg = null;
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:encodeGRPC - BEGIN NSRecord:" + this.gNsr.getNSName());
        }

        if (msg != null) {
            // Overwrites the cached descriptor, so later encode and decode calls on this instance
            // use this message type instead of the record's descriptor.
            this.type = msg.getDescriptorForType();
            bld = DynamicMessage.getDefaultInstance(this.type);
            msgBuilder = bld.toBuilder();
            bmsg = msg.toBuilder();
            this._encode(msgBuilder, this.type, doc);
            bld = msgBuilder.buildPartial();
            // Merging the dynamic copy keeps every field of msg that doc did not set, as well as
            // msg's own unknown fields.
            bmsg.mergeFrom(bld);
            msg = (GeneratedMessageV3)bmsg.buildPartial();
        }

        return msg;
    }

    /**
     * Copies a generated message into an equivalent DynamicMessage of the same descriptor by
     * merging it into an empty builder. This lets _decode, which takes a DynamicMessage, read it
     * reflectively. Returns null for a null message.
     */
    private DynamicMessage grpcToDynamicMessage(GeneratedMessageV3 msg) {
        DynamicMessage bld = null;
        Builder msgBuilder = null;
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:decodeGRPC - Convert To DynamicMessage start.");
        }

        if (msg != null) {
            Descriptor type = msg.getDescriptorForType();
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:decodeGRPC - Convert To DynamicMessage for type:" + type.getFullName());
            }

            bld = DynamicMessage.getDefaultInstance(type);
            msgBuilder = bld.toBuilder();
            msgBuilder.mergeFrom(msg);
            bld = msgBuilder.buildPartial();
        }

        return bld;
    }

    /**
     * Decodes with the message's own descriptor instead of the cached one, and with gNsr for field
     * names and Java types; the cached type is left untouched. Returns null for a null message.
     */
    public IData decodeGRPC(GeneratedMessageV3 msg) throws IOException {
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
        IData ret = null;
        DynamicMessage bld = null;
        Builder msgBuilder = null;
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:decodeGRPC - BEGIN NSRecord:" + this.gNsr.getNSName());
        }

        if (msg != null) {
            Descriptor type = msg.getDescriptorForType();
            bld = this.grpcToDynamicMessage(msg);
            ret = this._decode(this.gNsr, type, bld);
        }

        return ret;
    }

    @Override
    public IData decode(InputStream is) throws IOException, InvalidDatatypeException {
        int recursionLimit = Config.getIntProperty(256, "watt.server.protobuf.recursion.limit");
        int sizeLimit = Config.getIntProperty(Integer.MAX_VALUE, "watt.server.protobuf.size.limit");
        debug = JournalLogger.isLogEnabledDebugPlus(1, 1, 154);
        IData ret = null;
        DynamicMessage dynamicMsg = null;
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:decode - BEGIN NSRecord:" + this.gNsr.getNSName());
        }

        if (this.type == null && this.gNsr != null) {
            this.type = this.gNsr.getProtoBufDescriptor();
            if (this.type == null) {
                throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_NO_DESCRIPTOR, this.gNsr.getNSName().getFullName(), CoderExceptionBundle.class.getClassLoader());
            }
        }

        // When there is neither a cached descriptor nor a record, the stream is not read and null
        // is returned.
        if (this.type != null) {
            try {
                CodedInputStream msgStream = CodedInputStream.newInstance(is);
                // The limits must be set on the CodedInputStream before parsing starts, because
                // the parser reads until the end of the stream.
                msgStream.setRecursionLimit(recursionLimit);
                msgStream.setSizeLimit(sizeLimit);
                DynamicMessage proto = DynamicMessage.getDefaultInstance(this.type);
                Parser<DynamicMessage> prsr = proto.getParserForType();
                // parsePartialFrom, like buildPartial in encode, accepts messages that lack
                // required fields.
                dynamicMsg = prsr.parsePartialFrom(msgStream);
            } catch (InvalidProtocolBufferException e) {
                throw new IOException(e);
            }

            ret = this._decode(this.gNsr, this.type, dynamicMsg);
        }

        return ret;
    }

    /**
     * Fills msg from one IData. Each key is looked up as a field of mdesc after
     * ProtobufUtil.encodeISName converts it to a protobuf field name. Nested IData and IData[]
     * values recurse into new builders for message fields, and other values go through
     * transformDataType. Keys with no field, null values, and arrays that are empty or contain
     * nulls go into ufsData instead. A value that is not IData after unwrapping leaves msg
     * unchanged.
     */
    private void _encode(Builder msg, Descriptor mdesc, Object ival) throws IOException {
        if (debug && ival != null) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_encode - for '" + ival + "' class:" + ival.getClass().getName());
        }

        // Codable wrappers are unwrapped first: a ValuesCodable becomes its values and a
        // StringCodable its string, and only an IData result is encoded further.
        if (ival instanceof ValuesCodable) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_encode - ValuesCodable class:" + ival.getClass().getName());
            }

            ival = ((ValuesCodable)ival).getValues();
        } else if (ival instanceof StringCodable) {
            ival = ((StringCodable)ival).getValue();
        }

        // A null value writes nothing at all, not even the unknown field set.
        if (ival == null) {
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_encode - wrote DT_NULL. value:'" + ival);
            }

        } else {
            if (ival instanceof IData) {
                IData ufsData = null;
                IDataCursor ufsidc = null;
                IData idat = (IData)ival;
                IDataCursor icrs = idat.getCursor();

                while(icrs.hasMoreData()) {
                    icrs.next();
                    String ikey = icrs.getKey();
                    Object data = icrs.getValue();
                    boolean decoded = false;
                    if (debug) {
                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_encode - Key:" + ikey + " data:'" + data + "'");
                    }

                    // Table values are replaced by their items before the type checks below, so
                    // their rows are handled like any other value.
                    if (data instanceof Table) {
                        data = ((Table)data).getItems();
                    }

                    // Nested document: for a message field, a sub-message is built recursively.
                    // For a field of another type, decoded stays false and the generic path below
                    // handles it; for example, an IData given to a BYTES field is IDataBin-encoded
                    // by transformDataType.
                    if (data instanceof IData) {
                        FieldDescriptor fd = mdesc.findFieldByName(ProtobufUtil.encodeISName(ikey));
                        if (fd == null) {
                            if (debug) {
                                JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_encode - Unspecified field:'" + ikey + "' and data: " + "'" + data + "'");
                            }

                            if (ufsData == null) {
                                ufsData = IDataFactory.create();
                                ufsidc = ufsData.getCursor();
                            }

                            // ufsData is created lazily on the first leftover key, and appending
                            // through its cursor keeps leftovers in input order.
                            ufsidc.insertAfter(ikey, data);
                            decoded = true;
                        } else if (fd.getType() == Type.MESSAGE) {
                            Descriptor descfd = fd.getMessageType();
                            Builder builder = DynamicMessage.newBuilder(descfd);
                            this._encode(builder, descfd, data);
                            msg.setField(fd, builder.buildPartial());
                            decoded = true;
                        }
                    } else if (data instanceof IData[]) {
                        FieldDescriptor fd = mdesc.findFieldByName(ProtobufUtil.encodeISName(ikey));
                        if (fd == null) {
                            if (debug) {
                                JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_encode - Unspecified field:'" + ikey + "' and data: " + "'" + data + "'");
                            }

                            if (ufsData == null) {
                                ufsData = IDataFactory.create();
                                ufsidc = ufsData.getCursor();
                            }

                            ufsidc.insertAfter(ikey, data);
                            decoded = true;
                        } else if (fd.getType() == Type.MESSAGE) {
                            Descriptor descfd = fd.getMessageType();
                            if (data != null && data.getClass().isArray()) {
                                boolean foundNull = false;
                                int leng = Array.getLength(data);
                                // An empty array, or one with a null element, is kept whole in the
                                // unknown set, because a repeated message field cannot hold a null
                                // element and reads the same whether it is empty or absent.
                                foundNull = this.containsNullEntries(leng, data);
                                if (foundNull) {
                                    if (ufsData == null) {
                                        ufsData = IDataFactory.create();
                                        ufsidc = ufsData.getCursor();
                                    }

                                    ufsidc.insertAfter(ikey, data);
                                    decoded = true;
                                } else {
                                    // Each element becomes one repeated entry, built with its own
                                    // builder; for example, a three-document array adds three
                                    // sub-messages in array order.
                                    for(int i = 0; i < leng; ++i) {
                                        Object arrData = Array.get(data, i);
                                        Builder builder = DynamicMessage.newBuilder(descfd);
                                        this._encode(builder, descfd, arrData);
                                        msg.addRepeatedField(fd, builder.buildPartial());
                                        decoded = true;
                                    }
                                }
                            }
                        }
                    }

                    // Generic path for scalars, arrays of scalars, and documents whose field is
                    // not a message.
                    if (!decoded) {
                        FieldDescriptor fd = mdesc.findFieldByName(ProtobufUtil.encodeISName(ikey));
                        // A key with no field, or with a null value, goes to the unknown set, so
                        // null entries survive a round trip instead of being dropped.
                        if (fd == null || data == null) {
                            if (debug) {
                                JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_encode - Unspecified field:'" + ikey + "' and data: " + "'" + data + "'");
                            }

                            if (ufsData == null) {
                                ufsData = IDataFactory.create();
                                ufsidc = ufsData.getCursor();
                            }

                            ufsidc.insertAfter(ikey, data);
                            continue;
                        }

                        // Only a Java array given to a repeated field is spread into entries. Any
                        // other combination goes through setField in the else branch, where a
                        // mismatch raises a ProtoBufException.
                        if (data.getClass().isArray() && fd.isRepeated()) {
                            boolean foundNull = false;
                            int iLength = Array.getLength(data);
                            Object[] objArr = new Object[iLength];
                            // As with message arrays, an empty array or one with null elements
                            // cannot be represented as a repeated field, so it is diverted whole.
                            foundNull = this.containsNullEntries(iLength, data);
                            if (foundNull) {
                                if (debug) {
                                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_encode - repaeated Field contains null treat as Unspecified field:'" + ikey + "' and data: " + "'" + data + "'");
                                }

                                if (ufsData == null) {
                                    ufsData = IDataFactory.create();
                                    ufsidc = ufsData.getCursor();
                                }

                                ufsidc.insertAfter(ikey, data);
                                continue;
                            }

                            // Each element is adapted on its own; for example, a Short[] {1, 2}
                            // given to an INT32 field adds the Integers 1 and 2.
                            for(int i = 0; i < iLength; ++i) {
                                objArr[i] = this.transformDataType(fd, ikey, Array.get(data, i));

                                try {
                                    // Protobuf's reflective setters reject values whose Java type
                                    // does not match the field with IllegalArgumentException. That
                                    // is rethrown as a ProtoBufException naming the field's Java
                                    // type, the key and the record.
                                    msg.addRepeatedField(fd, objArr[i]);
                                } catch (IllegalArgumentException e) {
                                    throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE, new Object[]{fd.getJavaType(), ikey, this.gNsr.getNSName().getFullName(), e.toString()}, CoderExceptionBundle.class.getClassLoader());
                                }
                            }
                        } else {
                            // A byte[] given to a singular BYTES field also arrives here, since
                            // byte[] is an array, and becomes a ByteString.
                            data = this.transformDataType(fd, ikey, data);

                            try {
                                msg.setField(fd, data);
                            } catch (IllegalArgumentException e) {
                                throw new ProtoBufException("com.wm.util.coder.resources.CoderExceptionBundle", CoderExceptionBundle.PROTOBUF_CODER_UNSUPPORTED_DATATYPE, new Object[]{fd.getJavaType(), ikey, this.gNsr.getNSName().getFullName(), e.toString()}, CoderExceptionBundle.class.getClassLoader());
                            }
                        }
                    }
                }

                // Entries without a matching field travel IDataBin-encoded in a reserved unknown field
                if (ufsData != null) {
                    IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader, this.gRefMgr);
                    ByteArrayOutputStream unknownFieldOs = new ByteArrayOutputStream();
                    binCoder.encode(unknownFieldOs, ufsData);
                    ByteString unknownFieldVal = ByteString.copyFrom(unknownFieldOs.toByteArray());
                    // One length-delimited value holds the whole leftover IData. setUnknownFields
                    // replaces any unknown fields already on the builder, including those merged
                    // in from a gRPC message.
                    UnknownFieldSet fields = UnknownFieldSet.newBuilder().addField(536870911, Field.newBuilder().addLengthDelimited(unknownFieldVal).build()).build();
                    msg.setUnknownFields(fields);
                    if (debug) {
                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_encode - setting UnknownFields");
                    }
                }

                return;
            }

            // Reached only for a non-null value that is not IData, which leaves the message empty.
            if (debug) {
                JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_encode - Not IData class:" + ival.getClass().getName());
            }

        }
    }

    /**
     * Builds an IOException message listing each field of the cached descriptor type with its
     * label, type and type name, then always throws it.
     */
    private void throwExceptionForNoFieldDescriptorFound(String name, Descriptor pdesc) throws IOException {
        String msg = "Unable to decode protobuf data: FieldDescriptor \"" + name + "\" not found. Defined fields: ";
        List<FieldDescriptor> lstFds = this.type.getFields();
        if (lstFds != null) {
            for(int j = 0; j < lstFds.size(); ++j) {
                FieldDescriptor fd = lstFds.get(j);
                String fdName = fd.getName();
                // toProto is used to get the label and type as descriptor-proto enum names and the
                // type name as text.
                String fdLabel = fd.toProto().getLabel().toString();
                String fdType = fd.toProto().getType().name();
                String fdTypeName = fd.toProto().getTypeName();
                msg = msg + fdName + " [" + fdLabel + ", " + fdType + ", " + fdTypeName + "]";
                if (j + 1 < lstFds.size()) {
                    msg = ", " + msg;
                } else {
                    msg = msg + ".";
                }
            }
        }

        throw new IOException(msg);
    }

    /**
     * Adapts Java values to the types protobuf's reflective setters require. A Date becomes epoch
     * milliseconds for INT64, a Character a one-character String for STRING, and a Byte or Short
     * an Integer for INT32. For BYTES, a byte[] is copied into a ByteString and any other value
     * that is not a ByteString is IDataBin-encoded. Null data, a null field and every other
     * combination are returned unchanged and left for the setter to check.
     */
    private Object transformDataType(FieldDescriptor fd, String ikey, Object data) throws IOException {
        if (data != null && fd != null) {
            if (fd.getType() == Type.INT64 && data instanceof Date) {
                // For example, a Date 1000 ms after the epoch becomes the Long 1000; _decode turns
                // it back with new Date(1000) when the record declares a Date.
                data = ((Date)data).getTime();
                if (debug) {
                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:transformDataType - java.util.Date field:'" + ikey + "' and data: '" + data + "'");
                }
            } else if (fd.getType() == Type.STRING && data instanceof Character) {
                data = this.characterToString((Character)data);
                if (debug) {
                    JournalLogger.logDebugPlus(5, 154, "IDataProtoBufCoder:transformDataType - Character field:'" + ikey + "' and data: '" + data + "'");
                }
            } else if (fd.getType() == Type.INT32 && data instanceof Byte) {
                data = ((Byte)data).intValue();
                if (debug) {
                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:transformDataType - Byte field:'" + ikey + "' and data: '" + data + "'");
                }
            } else if (fd.getType() == Type.INT32 && data instanceof Short) {
                data = ((Short)data).intValue();
                if (debug) {
                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:transformDataType - Short field:'" + ikey + "' and data: '" + data + "'");
                }
            } else if (fd.getType() == Type.BYTES) {
                // The value is wrapped in a one-entry IData under its own key and
                // IDataBin-encoded; _decode reverses this by decoding the bytes and reading that
                // same key.
                if (!(data instanceof ByteString) && !(data instanceof byte[])) {
                    if (debug) {
                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:transformDataType - Byte[] field:'" + ikey + " as IDataBinCoded data");
                    }

                    IData idat = BasicData.create();
                    IDataCursor idc = idat.getCursor();
                    idc.insertAfter(ikey, data);
                    idc.destroy();
                    IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader, this.gRefMgr);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    binCoder.encode(bos, idat);
                    data = ByteString.copyFrom(bos.toByteArray());
                } else if (data instanceof byte[]) {
                    data = ByteString.copyFrom((byte[])data);
                }
            }

            return data;
        } else {
            return data;
        }
    }

    /**
     * Builds an IData from msg in the order of nsr's fields. Each record field is matched to a
     * descriptor field by its encoded name. Found values are converted to the Java class the
     * record declares, nested messages recurse with the field's sub-record, and BYTES values are
     * tried as IDataBin first. Values missing from msg are taken from the unknown set, and any
     * entries left there are added at the end. A null nsr yields an empty IData.
     */
    private IData _decode(NSRecord nsr, Descriptor mdesc, DynamicMessage msg) throws IOException {
        IData ufsData = null;
        IDataCursor ufsidc = null;
        if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_decode - type:" + mdesc.getName());
        }

        // Reads back the leftovers that _encode stored under the reserved field; only the first
        // length-delimited value is decoded.
        UnknownFieldSet ufs_orig = msg.getUnknownFields();
        if (ufs_orig != null) {
            Field unkField = ufs_orig.getField(536870911);
            if (unkField != null && unkField.getLengthDelimitedList().size() > 0) {
                ByteString unkFieldData = unkField.getLengthDelimitedList().get(0);
                IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader, this.gRefMgr);
                // Unlike the BYTES paths below, a failure to decode this value is not caught and
                // propagates to the caller.
                ufsData = binCoder.decodeFromBytes(unkFieldData.toByteArray());
                if (ufsData != null) {
                    ufsidc = ufsData.getCursor();
                    if (debug) {
                        JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_decode - Unknown Fields IDataBinCoder decoded - type:" + mdesc.getName());
                    }
                }
            }
        }

        IData ret = IDataFactory.create();
        IDataCursor idc = ret.getCursor();
        if (nsr != null) {
            for (NSField fld : nsr.getFields()) {
                String fname = fld.getName();
                int ftyp = fld.getType();
                int jwt = fld.getJavaWrapperType();
                // c is the Java class the record declares for the field: when ftyp is 3 it is
                // chosen from the wrapper code jwt, falling back to Object; ftyp 1 gives String,
                // and every other type gives IData.
                Class c = IData.class;
                if (ftyp == 3) {
                    switch(jwt) {
                        case 1:
                            c = Boolean.class;
                            break;
                        case 2:
                            c = Byte.class;
                            break;
                        case 3:
                            c = Character.class;
                            break;
                        case 4:
                            c = Double.class;
                            break;
                        case 5:
                            c = Float.class;
                            break;
                        case 6:
                            c = Integer.class;
                            break;
                        case 7:
                            c = Long.class;
                            break;
                        case 8:
                            c = Short.class;
                            break;
                        case 9:
                            c = Date.class;
                            break;
                        case 10:
                            c = byte[].class;
                            break;
                        case 11:
                            c = BigDecimal.class;
                            break;
                        case 12:
                            c = BigInteger.class;
                            break;
                        default:
                            c = Object.class;
                    }
                } else if (ftyp == 1) {
                    c = String.class;
                } else if (ftyp == 2) {
                    c = IData.class;
                } else {
                    c = IData.class;
                }

                FieldDescriptor fdesc = mdesc.findFieldByName(ProtobufUtil.encodeISName(fname));
                if (fdesc != null) {
                    if (debug) {
                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Found field:" + fname);
                    }

                    Object o;
                    if (fdesc.isRepeated()) {
                        int rpt = msg.getRepeatedFieldCount(fdesc);
                        // With no entries, the value may be an empty or null-containing array that
                        // _encode diverted to the unknown set, so it is restored from there;
                        // otherwise the key is left out of the result.
                        if (rpt == 0) {
                            if (ufsidc != null && ufsidc.first(fname)) {
                                idc.insertAfter(fname, ufsidc.getValue());
                                if (debug) {
                                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Insert Repeating in IData from unknownFieldSet fname:'" + fname + "' and value:'" + ufsidc.getValue() + "'");
                                }

                                // The consumed entry is deleted so the loop at the end does not
                                // add it a second time.
                                ufsidc.delete();
                            }
                        } else {
                            o = msg.getRepeatedField(fdesc, 0);
                            if (debug) {
                                JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_decode - Repeating:" + o.getClass().getName() + " repeats:" + rpt);
                            }

                            // The array's component type is the declared class; for example, a
                            // field declared as Short with three entries gets a Short[3].
                            Object ar = Array.newInstance(c != null ? c : o.getClass(), rpt);

                            for(int i = 0; i < rpt; ++i) {
                                o = msg.getRepeatedField(fdesc, i);
                                // Each element is converted the same way as a singular value, so a
                                // Date field expects Long entries and a Character field String
                                // entries.
                                if (c == Date.class) {
                                    o = new Date((Long)o);
                                    if (debug) {
                                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Date fname:'" + fname + "' and value:'" + o + "'");
                                    }
                                } else if (c == Character.class) {
                                    o = this.stringToCharacter((String)o);
                                    if (debug) {
                                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Character fname:'" + fname + "' and value:'" + o + "'");
                                    }
                                } else if (c == Byte.class) {
                                    // Narrowing keeps only the low bits, so an Integer of 300
                                    // becomes the Byte 44.
                                    o = new Byte(((Integer)o).byteValue());
                                    if (debug) {
                                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Byte fname:'" + fname + "' and value:'" + o + "'");
                                    }
                                } else if (c == Short.class) {
                                    o = new Short(((Integer)o).shortValue());
                                    if (debug) {
                                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Short fname:'" + fname + "' and valule:'" + o + "'");
                                    }
                                } else if (c == IData.class && o instanceof Message && fld instanceof NSRecord) {
                                    Descriptor fieldtype = ((Message)o).getDescriptorForType();
                                    if (o instanceof GeneratedMessageV3 && fld instanceof NSRecord) {
                                        o = this.grpcToDynamicMessage((GeneratedMessageV3)o);
                                    }

                                    o = this._decode((NSRecord)fld, fieldtype, (DynamicMessage)o);
                                }

                                // A BYTES element is first tried as IDataBin data of the kind
                                // transformDataType writes. When decoding fails or yields null,
                                // the raw bytes are kept. When it succeeds, the value found under
                                // this field's name is used, falling back to raw bytes when that
                                // value is null.
                                if (o instanceof ByteString) {
                                    IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader, this.gRefMgr);
                                    IData idat = null;

                                    try {
                                        idat = binCoder.decodeFromBytes(((ByteString)o).toByteArray());
                                    } catch (Throwable ex) {
                                        if (debug) {
                                            JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder: decode failure: " + ex);
                                        }
                                    }

                                    if (idat == null) {
                                        o = ((ByteString)o).toByteArray();
                                        if (debug) {
                                            JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Repeated ByteString fname:'" + fname + "' and value:'" + o + "'");
                                        }
                                    } else {
                                        IDataCursor idc2 = idat.getCursor();
                                        idc2.first(fname);
                                        if (idc2.getValue() != null) {
                                            o = idc2.getValue();
                                        } else {
                                            o = ((ByteString)o).toByteArray();
                                        }

                                        idc2.destroy();
                                        if (debug) {
                                            JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Repreated IDataBincoder fname:'" + fname + "' and value:'" + o + "'");
                                        }
                                    }
                                }

                                Array.set(ar, i, o);
                            }

                            idc.insertAfter(fname, ar);
                        }
                    } else if (msg.hasField(fdesc)) {
                        o = msg.getField(fdesc);
                        if (o != null) {
                            if (c == Date.class) {
                                o = new Date((Long)o);
                                if (debug) {
                                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Date fname:'" + fname + "' and value:'" + o + "'");
                                }
                            } else if (c == Character.class) {
                                o = this.stringToCharacter((String)o);
                                if (debug) {
                                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Character fname:'" + fname + "' and value:'" + o + "'");
                                }
                            } else if (c == Byte.class) {
                                o = new Byte(((Integer)o).byteValue());
                                if (debug) {
                                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Byte fname:'" + fname + "' and value:'" + o + "'");
                                }
                            } else if (c == Short.class) {
                                o = new Short(((Integer)o).shortValue());
                                if (debug) {
                                    JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Short fname:'" + fname + "' and value:'" + o + "'");
                                }
                            }

                            // A nested generated message is converted to a DynamicMessage so the
                            // recursive _decode below can handle it.
                            if (o instanceof GeneratedMessageV3 && fld instanceof NSRecord) {
                                o = this.grpcToDynamicMessage((GeneratedMessageV3)o);
                            }

                            // Nested messages are decoded with the record field as their record
                            // and with the sub-message's own descriptor.
                            if (o instanceof DynamicMessage && fld instanceof NSRecord) {
                                o = this._decode((NSRecord)fld, ((DynamicMessage)o).getDescriptorForType(), (DynamicMessage)o);
                            }

                            // Same IDataBin-first handling as for repeated BYTES elements.
                            if (o instanceof ByteString) {
                                IDataBinCoder binCoder = new IDataBinCoder(this.priorityClassLoader, this.gRefMgr);
                                IData idat = null;

                                try {
                                    idat = binCoder.decodeFromBytes(((ByteString)o).toByteArray());
                                } catch (Throwable ex) {
                                    if (debug) {
                                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder: decode failure: " + ex);
                                    }
                                }

                                if (idat == null) {
                                    o = ((ByteString)o).toByteArray();
                                    if (debug) {
                                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - ByteString fname:'" + fname + "' and value:'" + o + "'");
                                    }
                                } else {
                                    IDataCursor idc2 = idat.getCursor();
                                    idc2.first(fname);
                                    if (idc2.getValue() != null) {
                                        o = idc2.getValue();
                                    } else {
                                        o = ((ByteString)o).toByteArray();
                                    }

                                    idc2.destroy();
                                    if (debug) {
                                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - IDataBincoder fname:'" + fname + "' and value:'" + o + "'");
                                    }
                                }
                            }

                            if (debug) {
                                JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Insert in IData fname:'" + fname + "' and value:'" + o + "'");
                            }

                            idc.insertAfter(fname, o);
                        }
                    } else if (ufsidc != null && ufsidc.first(fname)) {
                        idc.insertAfter(fname, ufsidc.getValue());
                        if (debug) {
                            JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Insert in IData from unknownFieldSet fname:'" + fname + "' and value:'" + ufsidc.getValue() + "'");
                        }

                        ufsidc.delete();
                    }
                } else {
                    if (debug) {
                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Descriptor not found field:" + fname);
                    }

                    // The record field has no protobuf counterpart, so the unknown set is the only
                    // place its value could have been stored.
                    if (ufsidc != null && ufsidc.first(fname)) {
                        idc.insertAfter(fname, ufsidc.getValue());
                        if (debug) {
                            JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Insert in IData from unknownFieldSet fname:'" + fname + "' and value:'" + ufsidc.getValue() + "'");
                        }

                        ufsidc.delete();
                    }
                }
            }

            // Remaining unknown entries go before "_env" if present, otherwise at the end
            if (ufsidc != null) {
                // home resets the unknown cursor so the loop visits every entry the per-field
                // lookups above did not consume.
                ufsidc.home();
                // Moving idc to the element before _env makes insertAfter place leftovers ahead of
                // it; for example, record fields a and _env with one leftover x give a, x, _env.
                if (idc.first("_env")) {
                    idc.previous();
                } else {
                    idc.last();
                }

                while(ufsidc.hasMoreData()) {
                    ufsidc.next();
                    String k = ufsidc.getKey();
                    Object ob = ufsidc.getValue();
                    if (debug) {
                        JournalLogger.logDebugPlus(5, 1, 154, "IDataProtoBufCoder:_decode - Unknown Field:'" + k + "' and value:'" + ob + "'");
                    }

                    idc.insertAfter(k, ob);
                }

                // The unknown cursor is released only here, after all its entries have been
                // copied.
                ufsidc.destroy();
            }
        } else if (debug) {
            JournalLogger.logDebugPlus(1, 1, 154, "IDataProtoBufCoder:_decode - No NSRecord for:" + mdesc.getName());
        }

        return ret;
    }

    public ClassLoader getPriorityClassLoader() {
        return this.priorityClassLoader;
    }

    /**
     * Affects only IDataBinCoder instances created after the call; a new one is created for each
     * use, so there is nothing to rebuild.
     */
    public void setPriorityClassLoader(ClassLoader priorityClassLoader) {
        this.priorityClassLoader = priorityClassLoader;
    }

    /**
     * Inverse of characterToString: only the first character is kept, so "xyz" gives 'x', while an
     * empty or null string gives null.
     */
    protected Character stringToCharacter(String characterString) {
        if (characterString == null) {
            return null;
        } else {
            return characterString.length() < 1 ? null : Character.valueOf(characterString.charAt(0));
        }
    }

    /**
     * A null Character becomes the empty string, which stringToCharacter maps back to null.
     */
    protected String characterToString(Character characater) {
        if (characater == null) {
            return "";
        } else {
            return characater.toString();
        }
    }

    /**
     * Tells _encode to route an array to the unknown set. Returns true when any element is null,
     * stopping at the first one, and also for a non-null empty array; for example, {"a", null} and
     * {} both give true, and {"a"} gives false.
     */
    protected boolean containsNullEntries(int arrayLength, Object arrayObject) {
        boolean foundNull = false;
        boolean emptyArray = arrayLength == 0;
        boolean bNotNullArray = arrayObject != null;
        // An empty, non-null array is reported as containing nulls as well
        if (emptyArray & bNotNullArray) {
            foundNull = true;
        }

        for(int idx = 0; idx < arrayLength; ++idx) {
            Object arrData = Array.get(arrayObject, idx);
            if (arrData == null) {
                foundNull = true;
                break;
            }
        }

        return foundNull;
    }
}
