package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * A field that stands for a global field (an XML element or attribute declaration) registered in
 * the namespace under targetName. Its type, content, namespace and qualified name come from that
 * target once it is found; until then the field's own settings apply.
 */
public class NSFieldRef extends NSField {

    public static final String KEY_NSF_REFERENCE = "field_ref";

    NSName targetName;

    public NSFieldRef(Namespace ns, String name, NSName targetName, int dim) {
        // The string type only holds until the target is found; getType, getContentType and the
        // other getters then answer from the target instead.
        super(ns, name, FIELD_STRING, dim);
        this.targetName = targetName;
    }

    NSFieldRef(Namespace ns, IData values) {
        super(ns, values);
    }

    /** The referenced field from the namespace, or null when it is not (yet) registered. */
    public NSField getTargetField() {
        // Without a target name or a namespace there is nothing to look up, so every delegating
        // getter falls back to this field's own settings.
        if (targetName == null || getNamespace() == null) {
            return null;
        }
        NSNode n = getNamespace().getNode(targetName);
        // Excluding this node matters: a reference registered under its own target name would
        // otherwise delegate getType and the other getters to itself without end.
        return (n instanceof NSField && n != this) ? (NSField) n : null;
    }

    @Override
    public int getType() {
        NSField t = getTargetField();
        return t != null ? t.getType() : super.getType();
    }

    @Override
    public int getJavaWrapperType() {
        NSField t = getTargetField();
        return t != null ? t.getJavaWrapperType() : super.getJavaWrapperType();
    }

    @Override
    public ContentType getContentType() {
        NSField t = getTargetField();
        return t != null ? t.getContentType() : super.getContentType();
    }

    @Override
    public void validateContent(String value, Object workspace) {
        NSField t = getTargetField();
        if (t != null) {
            t.validateContent(value, workspace);
        } else {
            super.validateContent(value, workspace);
        }
    }

    @Override
    public Name getXmlNamespace() {
        NSField t = getTargetField();
        return t != null ? t.getXmlNamespace() : super.getXmlNamespace();
    }

    /** The target's qualified name; without a target, the name the reference points to. */
    @Override
    public QName getQName() {
        NSField t = getTargetField();
        if (t != null) {
            return t.getQName();
        }
        if (targetName != null) {
            // The name is built from this field's own XML namespace and only the node-name part of
            // targetName, so the package part of the target's full name is dropped.
            return QName.create(super.getXmlNamespace() != null ? super.getXmlNamespace().toString() : null,
                targetName.getNodeName().toString());
        }
        return super.getQName();
    }

    @Override
    public Values getValues() {
        Values v = super.getValues();
        // The key is written even without a target, holding null, so saved data always carries it.
        v.put(KEY_NSF_REFERENCE, targetName != null ? targetName.getFullName() : null);
        return v;
    }

    @Override
    public void setValues(Values values) {
        if (values == null) {
            return;
        }
        super.setValues(values);
        // Reads the same key getValues writes, so a saved reference keeps its target name.
        targetName = NSName.create(values.getString(KEY_NSF_REFERENCE));
    }

    @Override
    public IData getAsData() {
        IData d = super.getAsData();
        IDataCursor c = d.getCursor();
        IDataUtil.put(c, KEY_NSF_REFERENCE, targetName != null ? targetName.getFullName() : null);
        c.destroy();
        return d;
    }

    @Override
    public void setFromData(IData values) {
        if (values == null) {
            return;
        }
        super.setFromData(values);
        IDataCursor c = values.getCursor();
        // Mirrors getAsData, so the target name survives a round trip through IData.
        targetName = NSName.create(IDataUtil.getString(c, KEY_NSF_REFERENCE));
        c.destroy();
    }

    @Override
    public String toString() {
        return getName() + " ref: name=" + targetName;
    }
}
