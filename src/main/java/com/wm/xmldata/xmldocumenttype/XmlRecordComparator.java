/*
 * Walks two field definitions side by side and appends a readable line to the caller's list for
 * each mismatch it reaches. The first line added is a header, guarded by hdr, which compare never
 * resets, so one instance adds at most one header in its lifetime.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.util.ArrayList;

// Compares two record definitions
// and generates messages on the mismatches between the two
public class XmlRecordComparator {
    boolean hdr = false;
    String name1 = null;
    String name2 = null;
    ArrayList<String> messages = null;
    
    public void compare( ArrayList<String> msgs, NSField node1, NSField node2) {
        messages = msgs;
        name1 = node1.getNSName().toString();
        name2 = node2.getNSName().toString();
        // Mismatches in NSName and class are reported but do not stop the deeper comparison.
        comp("","","getNSName()", node1.getNSName(), node2.getNSName());
        comp("","", "getClass().getName()",node1.getClass().getName(), 
                node2.getClass().getName());
        // If either side is not XML data, only a header is written and the field tree is not
        // walked.
        if (!node1.isXml()){
           writeHdr( name1 + " is not  XmlData compatible");
            return;
        } else if (!node2.isXml()) {
            writeHdr(name2 + " is not  XmlData compatible");
            return;
        }
        compField(node1.getNCName(), node2.getNCName(), node1, node2);
    }    

    boolean compField(String prefix1, String prefix2, NSField field1, NSField field2) {
        // Compare the key properties of the fields
        // if it is a record then compare the record properties then  
        // compare the child fields
        boolean good = comp(prefix1, prefix2, "getName()",field1.getName(), field2.getName());
        // The && chain stops at the first mismatch, so each field reports at most one difference
        // and its children are skipped.
        good = good && comp(prefix1, prefix2, "role()",field1.role(), field2.role());
        good = good && comp(prefix1, prefix2,"min()",field1.getMin(), field2.getMin());
        good = good && comp(prefix1, prefix2,"max()",field1.getMax(), field2.getMax());
        if (field1 instanceof NSRecord && field2 instanceof NSRecord){
            NSRecord r1 = (NSRecord)field1;
            NSRecord r2 = (NSRecord)field2;
            good = good && comp(prefix1, prefix2,"modelType()",r1.modelType(), r2.modelType());
            // Model type 8 records also compare process, anyMode and the URI list, the list
            // trimmed so " a b " equals "a b".
            if (r1.modelType() == 8){
                good = good && comp(prefix1, prefix2,"process()",r1.process(), r2.process());
                good = good && comp(prefix1, prefix2,"anyMode()",r1.anyMode(), r2.anyMode());
                good = good && comp(prefix1, prefix2,"anyURIList()",trim(r1.getAnyURIList()), trim(r2.getAnyURIList()));
            }
            good = good && compFields(prefix1, prefix2, (NSRecord)field1, (NSRecord)field2); 
        }
        return good;
    }

    String trim(String in){
        if (in == null)
            return in;
        return in.trim();
    }

    boolean compFields (String prefix1, String prefix2, NSRecord rec1, NSRecord rec2){
        NSField[] fields1 = rec1.getActualFields();
        NSField[] fields2 = rec2.getActualFields();
        // Children are paired by position, so a count mismatch ends the walk; prefixes grow like
        // root/a/b to locate each pair.
        boolean good = comp(prefix1, prefix2,"field-count",fields1.length, fields2.length);
        if(!good){
            return false;
        }
        for (int k=0; k<fields1.length; k++) {
            NSField af1 = fields1[k];
            NSField af2 = fields2[k];
            good = good && compField(prefix1+"/"+af1.getNCName(), prefix2+"/"+af2.getNCName(), af1, af2);
        }
        return good;
    }

    boolean comp(String prefix1, String prefix2,String vname,Object value1, Object value2) {
        // Two nulls are equal and otherwise equals decides; for example min 0 vs 1 adds "
        // root/a: min() <<-- 0 -- vs. -- 1 -->>".
        if (value1 == null && value2 == null)
            return true;
        if (value1!=null && value2!=null && value1.equals(value2))
            return true;
        writeItem( "   "+prefix1+": "+vname+" <<-- " +value1 
            +" -- vs. -- "+value2+" -->>");
        return false;
    }

    void writeItem(String item){
        
        // The header goes in before the first item, so it always heads the list.
        writeHdr(name1 + " <<-- does not match -->> " + name2);
        messages.add(item);
    }

    void writeHdr(String msg) {
        if(!hdr) 
            messages.add(msg);
        hdr = true;
    }
}
