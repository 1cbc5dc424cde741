/*
 * Tests TreeExpression, which compiles a query string in a named language and evaluates it against
 * a tree: a parsed XML document, another DOM tree, or an IData or Values record. Most tests go
 * through q, which compiles XQL with no namespace map and collects the results as strings. They
 * cover paths, zero-based subscripts, filters, boolean and set operators, type casting in
 * comparisons, built-in methods, namespace resolution, which query classes run the query, and the
 * errors raised for bad queries or input that is not a tree. One test drives QueryDocument, which
 * runs a list of named field queries over the pipeline's node and stores each result under its
 * field's name.
 */
package com.wm.lang.xql;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.util.QueryDocument;
import com.wm.cacheddomutil.DocumentBuilderFactoryImpl;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.Document;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class TreeExpressionTest
{
    /**
     * There are three books priced 10, 25.5 and 7; only the first has lang and a b:tag element in
     * urn:b, and the second title has a space at each end and two spaces inside.
     */
    static final String XML = "<lib xmlns:b='urn:b'>"
        + "<book id='1' lang='en'><title>Java</title><price>10</price><b:tag>x</b:tag></book>"
        + "<book id='2'><title> XML  Guide </title><price>25.5</price></book>"
        + "<book id='3'><title>Zebra</title><price>7</price></book></lib>";

    static Document doc()
    {
        return new Document(XML, null, null, false, true);
    }

    /**
     * A query that matches nothing gives null, not an empty array.
     */
    static String[] q(String query, Object tree) throws Exception
    {
        return TreeExpression.create("XQL", query, null).getStringArray(tree);
    }

    /** X1: a query document binds the results of its fields from the pipeline's node */
    @Test
    void queryDocumentBindsFields() throws Exception
    {
        // Each field spec gives the result's name, the result type, the query language and the
        // query.
        IData titles = IDataFactory.create();
        IDataCursor c = titles.getCursor();
        c.insertAfter("name", "titles");
        c.insertAfter("resultType", "String[]");
        c.insertAfter("queryType", "XQL");
        c.insertAfter("query", "/lib/book[price > 8]/title/text()");
        c.destroy();
        IData first = IDataFactory.create();
        c = first.getCursor();
        c.insertAfter("name", "first");
        c.insertAfter("resultType", "String");
        c.insertAfter("queryType", "WQL");
        // WQL also indexes from zero, so book[2] is the third book.
        c.insertAfter("query", "doc.book[2].title.text");
        c.destroy();
        IData spec = IDataFactory.create();
        c = spec.getCursor();
        c.insertAfter(QueryDocument.FIELDS, new IData[] { titles, first });
        c.destroy();

        IData pipe = IDataFactory.create();
        c = pipe.getCursor();
        c.insertAfter("node", doc());
        c.destroy();
        // Binding reads the tree from the pipeline key node and writes each field's result back
        // under that field's name.
        QueryDocument.create(spec).bindFieldsFromPipe(pipe);
        c = pipe.getCursor();
        // text() trims the ends of " XML  Guide " but keeps the two spaces inside.
        assertArrayEquals(new String[] { "Java", "XML  Guide" }, (String[])IDataUtil.get(c, "titles"));
        assertEquals("Zebra", IDataUtil.get(c, "first"));
        c.destroy();
    }

    @Test
    void pathsFiltersAndSubscripts() throws Exception
    {
        Document d = doc();
        assertArrayEquals(new String[] { "Java", "XML  Guide", "Zebra" }, q("//title", d));
        // Subscripts count from zero; -1 is the last item, and 1 to 2 is an inclusive range that
        // picks books 2 and 3.
        assertArrayEquals(new String[] { "Zebra" }, q("/lib/book[-1]/title", d));
        assertArrayEquals(new String[] { "2", "3" }, q("/lib/book[1 to 2]/@id", d));
        assertArrayEquals(new String[] { "Java" }, q("/lib/book[@lang]/title", d));
        // The .. step goes from the title back up to its book.
        assertArrayEquals(new String[] { "1" }, q("/lib/book[0]/title/../@id", d));
        assertArrayEquals(new String[] { "1", "2", "3" }, q("//@id", d));
        // Union results come in document order, not operand order, so titles and prices
        // interleave; below, the other DOM tree gives the same order with the operands swapped.
        assertArrayEquals(new String[] { "Java", "10", "XML  Guide", "25.5", "Zebra", "7" }, q("//title | //price", d));
        assertArrayEquals(new String[] { "2", "3" }, q("//book[$not$ @lang]/@id", d));
        assertArrayEquals(new String[] { "3" }, q("//book[@id > 1 $and$ price < 20]/@id", d));
        assertArrayEquals(new String[] { "1", "3" }, q("//book[@lang $or$ price < 8]/@id", d));
        // Intersection keeps only nodes found in both sets: prices above 8 give ids 1 and 2, ids
        // above 1 give 2 and 3, so only 2 remains.
        assertArrayEquals(new String[] { "2" }, q("//book[price > 8]/@id $intersect$ //book[@id > 1]/@id", d));
        assertNull(q("/lib/none", d));
        assertTrue(TreeExpression.create("XQL", "/lib/book", null).getNodeArray(d) instanceof com.wm.lang.xml.Node[]);
        // any other DOM tree is read by the cached query classes, its positions counted per evaluation
        assertArrayEquals(new String[] { "Java", "10", "XML  Guide", "25.5", "Zebra", "7" },
                          q("//price | //title", com.talrero.sc.xml.DocHelper.parse(XML.getBytes("UTF-8"))));
    }

    /** X1 over X4: a query on a cached DOM document is parsed and run by the cached query classes */
    @Test
    void cachedDomDocumentsRunOnTheCachedEngine() throws Exception
    {
        org.w3c.dom.Document d = new DocumentBuilderFactoryImpl().newDocumentBuilder()
                                     .parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));
        // The cx field of the evaluation result holds the query context, and its class shows which
        // query classes ran.
        XqlExpression e = (XqlExpression)TreeExpression.create("XQL", "/lib/book[@id = 2]/title/text()", null);
        assertEquals("XML  Guide", e.getString(d));
        assertTrue(e.evaluate(d).cx instanceof CachedQueryContext);
        assertFalse(e.evaluate(doc()).cx instanceof CachedQueryContext, "com.wm.lang.xml documents stay on the plain classes");
    }

    @Test
    void namespacePrefixesResolveThroughDeclarations() throws Exception
    {
        Values ns = new Values();
        ns.put("bb", Name.create("urn:b"));
        // The caller's map binds bb to urn:b, so the step matches by URI rather than by the prefix
        // as spelled.
        assertEquals("x", TreeExpression.create("XQL", "//bb:tag", ns).getString(doc()));
        // Without a map, b resolves through the declaration on lib.
        assertEquals("x", TreeExpression.create("XQL", "//b:tag", null).getString(doc()));
        // An unprefixed step does not match the element in urn:b.
        assertNull(TreeExpression.create("XQL", "//tag", null).getString(doc()));
    }

    @Test
    void comparisonsCastToTheRvalueType() throws Exception
    {
        Document d = doc();
        // numeric: 25.5 > 8 although the rvalue is an integer; string comparison would drop "10"
        assertArrayEquals(new String[] { "1", "2" }, q("//book[price > 8]/@id", d));
        // $ieq$ ignores case and $eq$ does not, so 'JAVA' matches only under $ieq$.
        assertArrayEquals(new String[] { "1" }, q("//book[title $ieq$ 'JAVA']/@id", d));
        assertNull(q("//book[title $eq$ 'JAVA']/@id", d));
        // In string order Zebra comes after Y, while Java and XML  Guide come before it.
        assertArrayEquals(new String[] { "3" }, q("//book[title $gt$ 'Y']/@id", d));
        // any is the default; all needs every lvalue to hold
        assertArrayEquals(new String[] { "10", "25.5", "7" }, q("$all$ //price > 5", d));
        // The price 7 fails > 8, so $all$ gives nothing.
        assertNull(q("$all$ //price > 8", d));
        // Without $all$, the comparison acts as a filter and returns the prices for which it
        // holds.
        assertArrayEquals(new String[] { "10", "25.5" }, q("//price > 8", d));
    }

    @Test
    void methods() throws Exception
    {
        Document d = doc();
        assertArrayEquals(new String[] { "Java", "XML  Guide", "Zebra" }, q("//title/text()", d));
        assertArrayEquals(new String[] { "Java", " XML  Guide ", "Zebra" }, q("//title/rawtext()", d));
        // count() gives the number of matched books, as a string.
        assertArrayEquals(new String[] { "3" }, q("/lib/book/count()", d));
        assertArrayEquals(new String[] { "Zebra" }, q("/lib/book[end()]/title", d));
        // index() is zero-based, so > 0 skips the first book.
        assertArrayEquals(new String[] { "2", "3" }, q("/lib/book[index() > 0]/@id", d));
        // nodename() keeps the prefix, unlike basename() below.
        assertArrayEquals(new String[] { "title", "price", "b:tag" }, q("/lib/book[0]/*/nodename()", d));
        assertArrayEquals(new String[] { "tag", "b", "urn:b" },
                          new String[] { q("//b:tag/basename()", d)[0], q("//b:tag/prefix()", d)[0], q("//b:tag/namespace()", d)[0] });
        assertArrayEquals(new String[] { "attribute" }, q("/lib/book[0]/@id/nodetypestring()", d));
        // source() gives the element's own markup.
        assertArrayEquals(new String[] { "<title>Java</title>" }, q("/lib/book[0]/title/source()", d));
        // regex matches anywhere in the text, so the e in Guide and in Zebra counts; regexmatch
        // must match the whole text, and regexinsensitivematch also ignores case.
        assertArrayEquals(new String[] { "XML  Guide", "Zebra" }, q("//title[regex('e')]", d));
        assertArrayEquals(new String[] { "Zebra" }, q("//title[regexmatch('Z.*')]", d));
        assertArrayEquals(new String[] { "Java" }, q("//title[regexinsensitivematch('JAVA')]", d));
    }

    @Test
    void idataAndValuesTrees() throws Exception
    {
        // The @id key of r1 acts as an attribute in queries, and the IData[] under rec makes two
        // rec children.
        Values r1 = new Values();
        r1.put("@id", "7");
        r1.put("name", "n1");
        Values r2 = new Values();
        r2.put("name", "n2");
        Values v = new Values();
        v.put("rec", new IData[] { r1, r2 });
        v.put("s", "str");
        assertArrayEquals(new String[] { "n1", "n2" }, q("/rec/name", v));
        assertEquals("n1", TreeExpression.create("XQL", "/rec[@id='7']/name", null).getString(v));
        // getIData returns the matching record itself.
        assertSame(r2, TreeExpression.create("XQL", "/rec[name='n2']", null).getIData(v));
        assertEquals(2, TreeExpression.create("XQL", "rec", null).getIDataArray(v).length);
        // A String value is not a record and a plain String is not a tree, so both calls raise
        // WattEvaluationException.
        assertThrows(WattEvaluationException.class, () -> TreeExpression.create("XQL", "s", null).getIData(v));
        assertThrows(WattEvaluationException.class, () -> TreeExpression.create("XQL", "s", null).getString("not a tree"));
    }

    @Test
    void parseErrors()
    {
        // Each string must fail to compile, for example the unclosed filter, the unknown method
        // and the unclosed literal; the query itself is passed as the failure message.
        for (String bad : new String[] { "/a[", "/a/foo()", "$any$ /a", "/a = ", "/a[regex(b)]", "'x", "/a $xor$ /b" })
            assertThrows(WattExpressionException.class, () -> TreeExpression.create("XQL", bad, null), bad);
        // A blank query and an unknown language are rejected by create as well.
        assertThrows(WattExpressionException.class, () -> TreeExpression.create("XQL", " ", null));
        assertThrows(WattExpressionException.class, () -> TreeExpression.create("SQL", "/a", null));
    }
}
