/*
 * Takes a QName on two trips and checks it comes back equal each time: once through its own IData
 * form, and once through the binary IData coder, where QName.create rebuilds it from the Values it
 * arrives as.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;
import org.junit.jupiter.api.Test;

class QNameCodingTest {

    @Test
    void qnameThroughDataAndBinaryCoder() throws Exception {
        QName q = QName.create("urn:a", "item");
        QName back = QName.create(q.getIData());
        assertEquals(q, back);
        assertEquals("item", back.getNCName());
        IDataBinCoder coder = new IDataBinCoder();
        IData out = coder.decodeFromBytes(coder.encodeToBytes(IDataFactory.create(new Object[][] {{"q", q}})));
        Object coded = IDataUtil.get(out.getCursor(), "q");   // a ValuesCodable travels as its Values
        assertTrue(coded instanceof Values);
        assertEquals(q, QName.create((Values) coded));
        // Two names with the same local part but different namespaces compare below zero under the
        // arguments false and 0, urn:a before urn:b.
        assertTrue(QName.create("urn:a", "a").compare(QName.create("urn:b", "a"), false, 0) < 0);
    }
}
