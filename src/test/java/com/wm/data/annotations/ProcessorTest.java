/*
 * Compiles a one-class source in a temporary directory with the system javac, runs Processor as
 * the only annotation processor, and checks the node.ndf it writes for a @JavaService method. It
 * also checks that an unsuitable method stops the build and that pick lists are trimmed and
 * deduplicated. compile writes the source, sets the classpath and output options, and returns
 * javac's success flag.
 */
package com.wm.data.annotations;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.*;

/**
 * N1: javac runs the annotation processor, which writes a node.ndf per annotated service.
 */
class ProcessorTest {

    /**
     * One collector serves all compiles, so its diagnostics can be shown as the failure message;
     * entries pile up across tests.
     */
    private static final javax.tools.DiagnosticCollector<JavaFileObject> log = new javax.tools.DiagnosticCollector<>();

    private static boolean compile(Path dir, String source) throws Exception {
        // The path demo/Svc.java matches package demo and public class Svc, as javac requires.
        Path src = dir.resolve("demo/Svc.java");
        Files.createDirectories(src.getParent());
        Files.write(src, source.getBytes(StandardCharsets.UTF_8));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            Iterable<? extends JavaFileObject> units = fm.getJavaFileObjects(src.toFile());
            // The classpath is the location JavaService was loaded from, so the source's
            // annotation import resolves; -d sends class files to classes, and -AtargetDir tells
            // the processor to write node files under frag.
            JavaCompiler.CompilationTask task = javac.getTask(null, fm, log,
                Arrays.asList("-classpath", java.nio.file.Paths.get(JavaService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), "-d", dir.resolve("classes").toString(),
                    "-AtargetDir=" + dir.resolve("frag")), null, units);
            // Setting the processors explicitly turns off discovery, so only this Processor runs.
            task.setProcessors(Collections.singletonList(new Processor()));
            return task.call();
        }
    }

    @Test
    void writesNodeFileWithSignature(@TempDir Path dir) throws Exception {
        // The -d directory must already exist, otherwise javac reports an error before any
        // processing happens.
        Files.createDirectories(dir.resolve("classes"));
        assertTrue(compile(dir, "package demo;\nimport com.wm.data.annotations.*;\npublic class Svc {\n"
            + "  @JavaService(name = \"demo.svc:hello\",\n"
            + "    input = {@Params(fieldName = \"name\", required = true, pickList = {\"a\", \" b\", \"a\"}),\n"
            + "             @Params(fieldName = \"addr\", fieldType = Constants.FieldType.RECORD),\n"
            + "             @Params(fieldName = \"city\", recordName = \"addr\")},\n"
            + "    output = {@Params(fieldName = \"greeting\", field = Constants.FieldDim.ARRAY)})\n"
            + "  public static final void hello(com.wm.data.IData pipeline) {}\n}\n"), () -> log.getDiagnostics().toString());
        // The service name demo.svc:hello maps to frag/demo/svc/hello: each dot-separated part and
        // the part after the colon become one folder level.
        Path ndf = dir.resolve("frag/demo/svc/hello/node.ndf");
        assertTrue(Files.exists(ndf));
        String xml = new String(Files.readAllBytes(ndf), StandardCharsets.UTF_8);
        assertTrue(xml.contains("svc_sig"));
        assertTrue(xml.contains("helloInput") && xml.contains("helloOutput"));
        // city names addr as its record, so it is written nested under the RECORD parameter addr.
        assertTrue(xml.contains(">city<"), "nested field of the record parameter");
        assertTrue(xml.contains("java_data") && xml.contains(">hello<"));
    }

    @Test
    void refusesMethodThatIsNotStaticFinal(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("classes"));
        // The method is neither static nor final; the processor's failure reaches the test as a
        // RuntimeException thrown from the compile call, not as a false result.
        assertThrows(RuntimeException.class, () -> compile(dir, "package demo;\nimport com.wm.data.annotations.*;\n"
            + "public class Svc {\n  @JavaService public void hello() {}\n}\n"));
    }

    @Test
    void pickListIsTrimmedAndDeduplicated() {
        // Each entry is trimmed and later duplicates are dropped, keeping first-seen order: " a",
        // "a", "b " gives "a", "b".
        assertArrayEquals(new String[] {"a", "b"}, Processor.pickListBuilder(new String[] {" a", "a", "b "}));
    }
}
