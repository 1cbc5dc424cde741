/*
 * Builds a protobuf file descriptor in memory and wraps its Greeter service in a GRPCService under
 * a base namespace name. That service is added to a provider NSGRPCDescriptor, which must read
 * back intact through getAsData. Reading the method's records depends on a ClientService
 * registered under the method's derived service name, whose input signature refers to the Hello
 * document type. The second case gives a document type compiled descriptor bytes and checks that
 * it finds its own message both before and after a round trip.
 */
package com.wm.lang.grpc;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.wm.app.b2b.client.ns.ClientService;
import com.wm.lang.ns.NSGRPCDescriptor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSSignature;
import com.wm.xmldata.xmldocumenttype.XmlDataTempNamespace;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N8: a gRPC descriptor built from a protobuf service, saved and read back, with its methods bound
 * to services whose signatures name the message document types.
 */
class GRPCDescriptorTest {

    /**
     * Package demo, one message Hello with a string field name numbered 1, and one service Greeter
     * whose SayHello method takes and returns Hello; the file has no dependencies.
     */
    static Descriptors.FileDescriptor file() throws Exception {
        DescriptorProtos.FileDescriptorProto fp = DescriptorProtos.FileDescriptorProto.newBuilder()
            .setName("greet.proto").setPackage("demo")
            .addMessageType(DescriptorProtos.DescriptorProto.newBuilder().setName("Hello")
                .addField(DescriptorProtos.FieldDescriptorProto.newBuilder().setName("name").setNumber(1)
                    .setType(DescriptorProtos.FieldDescriptorProto.Type.TYPE_STRING)))
            .addService(DescriptorProtos.ServiceDescriptorProto.newBuilder().setName("Greeter")
                .addMethod(DescriptorProtos.MethodDescriptorProto.newBuilder().setName("SayHello")
                    .setInputType(".demo.Hello").setOutputType(".demo.Hello")))
            .build();
        return Descriptors.FileDescriptor.buildFrom(fp, new Descriptors.FileDescriptor[0]);
    }

    @Test
    void descriptorServicesAndMethods() throws Exception {
        XmlDataTempNamespace ns = new XmlDataTempNamespace();
        Descriptors.ServiceDescriptor sd = file().findServiceByName("Greeter");
        // The method's service name joins the base name, the proto package and the service name,
        // with the method after the colon; the method itself is looked up as "sayHello", and the
        // class name joins the Java package and the service.
        GRPCService svc = new GRPCService(sd, "com.demo", "demo", NSName.create("grpc.base"));
        assertEquals(NSName.create("grpc.base.demo.Greeter:SayHello"), svc.getMethodNSService("sayHello"));
        assertEquals("com.demo.Greeter", svc.getServiceClassName());

        NSGRPCDescriptor d = NSGRPCDescriptor.create(ns, null, NSName.create("grpc.base:greeter"), "chan");
        assertTrue(d.addService(svc));
        // Reading back from getAsData must keep the provider flag, the channel and the Greeter
        // service.
        NSGRPCDescriptor back = NSGRPCDescriptor.create(ns, d.getAsData());
        assertTrue(back.isProvider());
        assertEquals("chan", back.getChannelName());
        GRPCService read = back.getService("Greeter");
        assertNotNull(read);

        // The implementation is registered under the method's derived name with an input reference
        // to grpc.base.demo:Hello, so the method resolves its input record; the signature has no
        // output, which reads as "Unknown".
        NSRecord in = new NSRecord(ns);
        in.addField(new NSRecordRef(ns, "inputRecord", NSName.create("grpc.base.demo:Hello"), 0));
        ClientService impl = new ClientService(null, null, NSName.create("grpc.base.demo.Greeter:SayHello"),
            NSServiceType.create("flow", "default"));
        impl.setSignature(new NSSignature(in, null));
        ns.putNode(impl);
        GRPCMethod m = read.getMethods()[0];
        assertEquals("sayHello", m.getMethodName());
        assertEquals("grpc.base.demo:Hello", m.getInputRecord());
        assertEquals("Unknown", m.getOutputRecord());
    }

    @Test
    void documentTypeFindsItsCompiledMessage() throws Exception {
        NSRecord doc = new NSRecord(null, "Hello", 0);
        doc.setNSName(NSName.create("demo:Hello"));
        // With no descriptor bytes set, no message is found.
        assertNull(doc.getProtoBufDescriptor());
        // The set's file holds two messages, and the document type must pick "demo_Hello", not
        // "other".
        DescriptorProtos.FileDescriptorProto fp = DescriptorProtos.FileDescriptorProto.newBuilder().setName("pdt.proto")
            .addMessageType(DescriptorProtos.DescriptorProto.newBuilder().setName("other"))
            .addMessageType(DescriptorProtos.DescriptorProto.newBuilder().setName("demo_Hello")).build();
        doc.setProtoBufDescriptorBytes(DescriptorProtos.FileDescriptorSet.newBuilder().addFile(fp).build().toByteArray());
        assertEquals("demo_Hello", doc.getProtoBufDescriptor().getName());
        // The descriptor bytes survive getAsData, so the copy finds the same message.
        NSRecord back = new NSRecord(null, doc.getAsData());
        assertEquals("demo_Hello", back.getProtoBufDescriptor().getName());
    }
}
