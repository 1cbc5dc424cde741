/*
 * Checks the Protocol Buffers support. A document type is turned into proto text and, given
 * matching descriptor bytes, round-trips through IDataProtoBufCoder. Repeated bytes written by
 * protobuf's own DynamicMessage decode to byte arrays. The packager resolves imports, keeps each
 * file's contents and accepts field and rpc options, but refuses files that are not proto3.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import com.google.protobuf.ByteString;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto.Label;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto.Type;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtoBufCoderTest {

    /**
     * Builds one field descriptor; a type name is set only when one is given, as for message
     * fields.
     */
    private static FieldDescriptorProto field(String name, int no, Label label, Type type, String typeName) {
        FieldDescriptorProto.Builder b = FieldDescriptorProto.newBuilder().setName(name).setNumber(no).setLabel(label).setType(type);
        return typeName == null ? b.build() : b.setTypeName(typeName).build();
    }

    @Test
    void documentTypeToProtoAndRoundTrip() throws Exception {
        NSRecord rec = new NSRecord(null, "doc", NSField.DIM_SCALAR);
        rec.setNSName(NSName.create("pkg.docs:doc"));
        rec.addField("name", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        rec.addField("tags", NSField.FIELD_STRING, NSField.DIM_ARRAY);
        NSRecord sub = (NSRecord) rec.addField("sub", NSField.FIELD_RECORD, NSField.DIM_SCALAR);
        sub.addField("x", NSField.FIELD_STRING, NSField.DIM_SCALAR);
        String proto = ProtobufUtil.doctypeToProtobuf(rec);
        // The message name joins the namespace parts with underscores, so pkg.docs:doc becomes
        // pkg_docs_doc.
        assertTrue(proto.contains("message pkg_docs_doc {"), proto);
        // tags, the second field added, is numbered 2 and marked repeated.
        assertTrue(proto.contains("repeated  string tags = 2;"), proto);

        // the descriptor protoc would compile from that definition
        FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("pdt.proto")
                .addMessageType(DescriptorProto.newBuilder().setName("pkg_docs_doc")
                        .addField(field("name", 1, Label.LABEL_OPTIONAL, Type.TYPE_STRING, null))
                        .addField(field("tags", 2, Label.LABEL_REPEATED, Type.TYPE_STRING, null))
                        .addField(field("sub", 3, Label.LABEL_OPTIONAL, Type.TYPE_MESSAGE, ".pkg_docs_doc_sub")))
                .addMessageType(DescriptorProto.newBuilder().setName("pkg_docs_doc_sub")
                        .addField(field("x", 1, Label.LABEL_OPTIONAL, Type.TYPE_STRING, null)))
                .build();
        // The coder works from the descriptor bytes stored on the record.
        rec.setProtoBufDescriptorBytes(FileDescriptorSet.newBuilder().addFile(file).build().toByteArray());

        IData in = IDataFactory.create(new Object[][] {{"name", "n"}, {"tags", new String[] {"a", "b"}},
            {"sub", IDataFactory.create(new Object[][] {{"x", "deep"}})}});
        IDataProtoBufCoder coder = new IDataProtoBufCoder(rec);
        // Decoding uses a second coder on the same record, so the round trip depends only on the
        // record and the bytes.
        IData out = new IDataProtoBufCoder(rec).decodeFromBytes(coder.encodeToBytes(in));
        assertEquals("n", IDataUtil.getString(out.getCursor(), "name"));
        assertArrayEquals(new String[] {"a", "b"}, IDataUtil.getStringArray(out.getCursor(), "tags"));
        assertEquals("deep", IDataUtil.getString(IDataUtil.getIData(out.getCursor(), "sub").getCursor(), "x"));

        NSRecord none = new NSRecord(null, "none", NSField.DIM_SCALAR);
        none.setNSName(NSName.create("pkg.docs:none"));
        // A record with no descriptor bytes cannot be encoded and raises ProtoBufException.
        assertThrows(ProtoBufException.class, () -> new IDataProtoBufCoder(none).encodeToBytes(in));
    }

    @Test
    void protoFileImportsArePackaged(@TempDir File dir) throws Exception {
        File common = new File(dir, "common.proto");
        Files.writeString(common.toPath(), "syntax = \"proto3\";\npackage c;\nmessage Id { string v = 1; }\n");
        File order = new File(dir, "order.proto");
        Files.writeString(order.toPath(), "syntax = \"proto3\";\npackage m;\nimport \"common.proto\";\n"
                + "message Order { c.Id id = 1; repeated string tags = 2; }\n");
        // order.proto imports common.proto, which the packager finds through the given search
        // directory.
        ProtobufParserResult r = new ProtobufPackager().packageProtoFiles(new File[] {order}, new File[] {dir});
        // An errorFileCode of 0 is the expected result; the result's text is shown on failure.
        assertEquals(0, r.errorFileCode, r.toString());
        assertTrue(r.importedFileNames.contains("common.proto"), r.importedFileNames.toString());
        File old = new File(dir, "old.proto");
        Files.writeString(old.toPath(), "syntax = \"proto2\";\nmessage A { optional string v = 1; }\n");
        // A proto2 file is refused with NOT_PROTO3.
        assertEquals(ProtobufParserResult.NOT_PROTO3,
                new ProtobufPackager().packageProtoFiles(new File[] {old}, new File[] {dir}).errorFileCode);
    }

    @Test
    void repeatedBytesFromAnotherPeerDecodeAsBytes() throws Exception {
        NSRecord rec = new NSRecord(null, "doc", NSField.DIM_SCALAR);
        rec.setNSName(NSName.create("pkg.docs:doc"));
        rec.addField("blobs", NSField.FIELD_OBJECT, NSField.DIM_ARRAY).setJavaWrapperType(10);
        FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("pdt.proto")
                .addMessageType(DescriptorProto.newBuilder().setName("pkg_docs_doc")
                        .addField(field("blobs", 1, Label.LABEL_REPEATED, Type.TYPE_BYTES, null)))
                .build();
        rec.setProtoBufDescriptorBytes(FileDescriptorSet.newBuilder().addFile(file).build().toByteArray());
        Descriptors.Descriptor type = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]).getMessageTypes().get(0);
        // The wire bytes come from protobuf's own DynamicMessage built from the same descriptor,
        // not from IDataProtoBufCoder.
        byte[] wire = DynamicMessage.newBuilder(type)
                .addRepeatedField(type.findFieldByName("blobs"), ByteString.copyFrom(new byte[] {1, 2, 3})).build().toByteArray();
        IData out = new IDataProtoBufCoder(rec).decodeFromBytes(wire);
        // The repeated bytes field decodes as byte[][], one array per element.
        assertArrayEquals(new byte[] {1, 2, 3}, ((byte[][]) IDataUtil.get(out.getCursor(), "blobs"))[0]);
    }

    @Test
    void secondBaseFileKeepsItsOwnContents(@TempDir File dir) throws Exception {
        Files.writeString(new File(dir, "common.proto").toPath(), "syntax = \"proto3\";\npackage c;\nmessage Id { string v = 1; }\n");
        File order = new File(dir, "order.proto");
        Files.writeString(order.toPath(), "syntax = \"proto3\";\npackage m;\nimport \"common.proto\";\nmessage Order { c.Id id = 1; }\n");
        File item = new File(dir, "item.proto");
        Files.writeString(item.toPath(), "syntax = \"proto3\";\npackage m;\nmessage Item { string sku = 1; }\n");
        // Two base files are packaged together, and only the first has an import.
        ProtobufParserResult r = new ProtobufPackager().packageProtoFiles(new File[] {order, item}, new File[] {dir});
        assertEquals(0, r.errorFileCode, r.toString());
        // The result holds three contents, two base files plus the import, and each equals its
        // file on disk, so the second base file keeps its own text.
        assertEquals(3, r.importedFileContents.size());
        for (String name : new String[] {"order.proto", "item.proto", "common.proto"}) {
            String contents = r.importedFileContents.get(r.importedFileNames.indexOf(name));
            assertEquals(Files.readString(new File(dir, name).toPath()), contents, name);
        }
    }

    @Test
    void fieldAndRpcOptionsAreAccepted(@TempDir File dir) throws Exception {
        File svc = new File(dir, "svc.proto");
        // The field carries json_name and deprecated options, and the rpc body holds its own
        // option; packaging must still report no error.
        Files.writeString(svc.toPath(), "syntax = \"proto3\";\npackage s;\n"
                + "message Req { string id = 1 [json_name = \"ident\", deprecated = true]; }\n"
                + "service Svc { rpc Get (Req) returns (Req) { option deprecated = true; } }\n");
        ProtobufParserResult r = new ProtobufPackager().packageProtoFiles(new File[] {svc}, new File[] {dir});
        assertEquals(0, r.errorFileCode, r.toString());
    }
}
