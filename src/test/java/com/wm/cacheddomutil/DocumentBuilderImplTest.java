package com.wm.cacheddomutil;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.cacheddom.CachedDocumentCoderImpl;
import com.wm.cacheddom.CachedDocumentImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddom.UnexpectedCachingError;
import com.wm.cacheddom.XMLStoreFileImpl;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Exercises the cached DOM: parsing through the builder factory, walking elements with
 * CachedNodeIterator and name criteria, a document split into partitions that move out to an
 * XMLStoreFileImpl and come back, the store's heap-share accounting, the simple in-memory store,
 * and the builder's refusal of DTDs and malformed XML. xml builds the shared input for several
 * tests.
 */
class DocumentBuilderImplTest
{
    /**
     * Builds a root that binds prefix p to urn:p, with one item per index i carrying attribute
     * n=i, a p:v child holding "value i" and a comment; xml(2) holds "value 0" and "value 1".
     */
    static String xml(int items)
    {
        StringBuilder sb = new StringBuilder("<root xmlns:p='urn:p'>");
        for (int i = 0; i < items; i++) sb.append("<item n='").append(i).append("'><p:v>value ").append(i).append("</p:v><!--c--></item>");
        return sb.append("</root>").toString();
    }

    /** X4: a parsed cached document is walked by an iterator with name criteria */
    @Test
    void parseAndIterate() throws Exception
    {
        Document d = new DocumentBuilderFactoryImpl().newDocumentBuilder()
                         .parse(new ByteArrayInputStream(xml(2000).getBytes("UTF-8")));
        Element root = d.getDocumentElement();
        // Only the item elements are root children, since each comment sits inside its item.
        assertEquals(2000, root.getChildNodes().getLength());
        assertEquals("1999", ((Element)root.getLastChild()).getAttribute("n"));

        // The criterion uses prefix q while the document uses p; binding q to the same URI urn:p
        // still yields all 2000 matches, so matching goes by namespace URI and local name.
        Values ns = new Values();
        ns.put("q", Name.create("urn:p"));
        CachedNodeIterator it = new CachedNodeIterator((CachedNodeImpl)root,
            new CachedNodeCriterion[] { new CachedNodeCriterion("q:v", ns) });
        int count = 0;
        CachedNodeImpl n;
        while ((n = it.getNextNode()) != null) {
            // Matches arrive in document order, so the k-th match holds "value k".
            assertEquals("value " + count++, n.getTextContent());
        }
        assertEquals(2000, count);
        // Once exhausted, the iterator keeps returning null.
        assertNull(it.getNextNode());
        assertTrue(new CachedNodeIterator((CachedNodeImpl)root, new CachedNodeCriterion[] { new CachedNodeCriterion("v", null) })
                   .getNextNode() == null, "an unprefixed name matches unprefixed elements only");
    }

    @Test
    void anIteratorUnderAChildlessElementEndsAtOnce() throws Exception
    {
        Document d = new DocumentBuilderFactoryImpl().newDocumentBuilder()
                         .parse(new ByteArrayInputStream("<r><a/><b/></r>".getBytes("UTF-8")));
        // The iterator is rooted at the childless a element and returns null at once instead of
        // moving on to its sibling b.
        CachedNodeIterator it = new CachedNodeIterator((CachedNodeImpl)d.getDocumentElement().getFirstChild(), null);
        assertNull(it.getNextNode());
    }

    @Test
    void partitionsMoveToTheStoreAndBack() throws Exception
    {
        XMLStoreFileImpl store = new XMLStoreFileImpl();
        // With 4000-byte partitions and a 20000-byte cap per document, the roughly 100 KB of 2000
        // items cannot all stay in memory, so the parse must write partitions out.
        store.setDefaultPartitionBytes(4000);
        store.setMaxDocumentBytes(20000);
        store.setThrottleHeapUsage(true);
        CachedDocumentImpl doc = new CachedDocumentCoderImpl().parse(new StringReader(xml(2000)), null, store);
        assertTrue(store.getWriteCount() > 0, "partitions beyond the document's share go to the store");
        // Reaching the last item needs partitions that were written out, which is why the read
        // count must rise.
        Node last = doc.getDocumentElement().getLastChild();
        assertEquals("value 1999", last.getFirstChild().getTextContent());
        assertTrue(store.getReadCount() > 0);
        assertEquals("value 0", doc.getDocumentElement().getFirstChild().getTextContent());
        // After partitions have gone out and come back, the last child is still the same node as
        // before.
        assertTrue(last.isSameNode(doc.getDocumentElement().getLastChild()));
        // Releasing the document drops all of its partitions from the store's tables.
        doc.release();
        assertEquals(0, store.getPartitionTableSizes().length);
        store.shutdown(true);
    }

    @Test
    void throttledStoreRefusesMemoryBeyondItsShare()
    {
        XMLStoreFileImpl store = new XMLStoreFileImpl();
        // A 100000-byte share is about 97 KB: one 60 KB reservation fits, a second would make 120
        // KB and is refused, and after the release 60 fits again; the peak stays 60 because the
        // refused request was never counted.
        store.setMaxSystemLocalBytes(100000);
        store.setThrottleHeapUsage(true);
        assertTrue(store.tryReserveKBytes(60));
        assertFalse(store.tryReserveKBytes(60));
        store.releaseKBytes(60);
        assertTrue(store.tryReserveKBytes(60));
        assertEquals(60, store.getPeakSystemLocalKBytes());
        store.shutdown(false);
    }

    @Test
    void simpleStoreReportsMissingPartitions()
    {
        XMLStoreSimpleImpl store = new XMLStoreSimpleImpl();
        Object id = store.getXMLStoreId();
        store.put(id, "payload");
        assertEquals("payload", store.peek(id));
        // getAndRemove takes the entry out, so a second call on the same id throws
        // UnexpectedCachingError instead of returning null.
        assertEquals("payload", store.getAndRemove(id));
        assertThrows(UnexpectedCachingError.class, () -> store.getAndRemove(id));
    }

    @Test
    void builderRejectsDtdsAndBadXml() throws Exception
    {
        DocumentBuilderImpl builder = new DocumentBuilderImpl(new DocumentBuilderFactoryImpl());
        // Any DOCTYPE is rejected, even one with an empty internal subset, and so is the unclosed
        // b element.
        assertThrows(SAXException.class, () -> builder.parse(new ByteArrayInputStream("<!DOCTYPE a []><a/>".getBytes())));
        assertThrows(SAXException.class, () -> builder.parse(new ByteArrayInputStream("<a><b></a>".getBytes())));
        // newDocument creates the server's own com.wm.lang.xml Document type.
        assertTrue(builder.newDocument() instanceof com.wm.lang.xml.Document);
    }
}
