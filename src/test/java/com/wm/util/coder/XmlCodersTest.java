package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.WhiteListClassChecker;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlCodersTest {

    @TempDir
    File dir;

    @Test
    void xmlCoderRoundTrip() throws Exception {
        Values v = new Values(new Object[][] {
            {"name", "a<b & \"c\""}, {"count", Integer.valueOf(3)}, {"flag", Boolean.TRUE},
            {"list", new String[] {"x", "y"}},
            {"rec", new Values(new Object[][] {{"in", "1"}})},
            {"recs", new IData[] {IDataFactory.create(new Object[][] {{"r", "2"}})}},
            {"odd key\n<&>\"\\\u0001", "v"}});
        XMLCoder coder = new XMLCoder(true);
        Values out = coder.decodeFromBytes(coder.encodeToBytes(v));
        assertEquals("a<b & \"c\"", out.getString("name"));
        assertEquals(Integer.valueOf(3), out.get("count"));
        assertEquals(Boolean.TRUE, out.get("flag"));
        assertArrayEquals(new String[] {"x", "y"}, out.getStringArray("list"));
        assertEquals("1", out.getValues("rec").getString("in"));
        assertEquals("2", out.getValuesArray("recs")[0].getString("r"));
        assertEquals("v", out.getString("odd key\n<&>\"\\\u0001"));   // keys are escaped in attributes
    }

    @Test
    void idataXmlCoderFileRoundTrip() throws Exception {
        File f = new File(dir, "cfg.xml");
        IData data = IDataFactory.create(new Object[][] {{"classlist", new String[] {"java.lang.String"}}});
        new IDataXMLCoder().writeToFile(f, data);
        assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("<IDataXMLCoder"));
        IData back = new IDataXMLCoder().readFromFile(f);
        assertArrayEquals(new String[] {"java.lang.String"}, IDataUtil.getStringArray(back.getCursor(), "classlist"));
        assertThrows(InvalidDatatypeException.class,
                () -> new IDataXMLCoder().decodeFromBytes("<Values version=\"2.0\"/>".getBytes("UTF-8")));
    }

    @Test
    void whiteListClassCheckerReadsIDataXmlFiles() throws Exception {
        File f = new File(dir, "whitelist.xml");
        new IDataXMLCoder().writeToFile(f, IDataFactory.create(new Object[][] {{"classlist", new String[] {"a.Allowed"}}}));
        WhiteListClassChecker.init(f);
        WhiteListClassChecker.setEnableCheckWhiteList(true);
        try {
            WhiteListClassChecker.checkWhiteListClasses("a.Allowed$Inner");
            WhiteListClassChecker.checkWhiteListClasses("[I");
            assertThrows(ClassNotFoundException.class, () -> WhiteListClassChecker.checkWhiteListClasses("b.Denied"));
            File dump = new File(dir, "runtime.xml");
            WhiteListClassChecker.dumpRuntimeClasses(dump);
            assertTrue(Arrays.asList(IDataUtil.getStringArray(new IDataXMLCoder().readFromFile(dump).getCursor(), "classlist"))
                    .contains("b.Denied"));
        } finally {
            WhiteListClassChecker.setEnableCheckWhiteList(false);
        }
        Coder.blacklist = new ArrayList<String>(Arrays.asList("b.Bad"));
        try {
            assertThrows(ClassNotFoundException.class, () -> Coder.checkBlackListClasses("b.Bad"));
            Coder.checkBlackListClasses("b.Good");
        } finally {
            Coder.blacklist = null;
        }
    }
}
