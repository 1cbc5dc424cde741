package com.wm.xmldata.xmldocumenttype;

import com.wm.xmldata.XmlDataElementTag;

import java.util.HashSet;

/**
* <b> Registers a substitution group in the workspace. The first
* tag is the head element, the remaining tags are its members</b>
*/
public class XmlSubstitution{
    XmlDataWorkspace ws;

    public XmlSubstitution(XmlDataWorkspace ws, XmlDataElementTag... list) {
        this.ws = ws;
        // All members share one set stored under the head's name, so it is in the map even when no
        // members follow.
        HashSet<String> set = new HashSet<String>();
        String headName = null;
        for(XmlDataElementTag t: list){
            if(headName == null){
                headName = t.getPartialName();
                ws.subs.put(headName, set);
            }else{
                set.add(t.getPartialName());
            }
        }
    }
}
