/*
 * Stands in for a simple type named by a QName: each query resolves the target through the
 * inherited getDatatype and forwards to the result. When the target cannot be found, queries fall
 * back to null, -1 or false, getName falls back to the target's local name, and validate records
 * error DT-100 in the validation workspace. The facet and constraint setters do nothing, since
 * those belong to the referenced type. The node-aware validate honours an xsi:type on the element:
 * it resolves the named type as a simple type first and a complex type second, checks that it
 * derives from this target, then validates with it.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DatatypeRef is a proxy for a datatype that can be dereferenced
 */
public class DatatypeRef extends InterDatatype {

    public DatatypeRef (QName targetName) {
        super(targetName, 2);  // type reference
    }

    public DatatypeRef (String targetNS, String ncName) {
        this(QName.create(targetNS, ncName));
    }

    /**
     * Rebuilds a reference from stored data, so the target name comes from the values rather than
     * from the QName constructors.
     */
    DatatypeRef (IData values) {
        setIData(values);
    }

    /**
     * Records the owner's namespace name, which getTargetOwnerNSName then prefers over the owning
     * node's name.
     */
    public static DatatypeRef create(Namespace b2bns, QName target,
                                     NSName targetB2BQName) {
        DatatypeRef ref = new DatatypeRef(target);
        ref.setNamespace(b2bns);
        ref.setTargetOwnerNSName(targetB2BQName);
        return ref;
    }

    public IData getFacets() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getFacets() : null;
    }

    /**
     * No-op; the facets belong to the referenced type.
    */
    public void setFacets(IData facets) throws NSException {}

    /**
     * No-op; the facets belong to the referenced type.
    */
    public void setFacets(IData facets, Locale locale) throws NSException {}

    /**
     * Constraints come from the referenced type, because setConstraints below stores nothing; the
     * result is null when the target is unresolved.
     */
    public Constraint[] getConstraints() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getConstraints() : null;
    }

    public Constraint[] getDisplayableConstraints() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getDisplayableConstraints() : null;
    }

    public void setConstraints(Constraint[] constraints) {
    }

    public void setConstraints(Constraint[] constraints, Locale locale) {
    }

    /**
     * Types reporting version "dtVersion1" are cast to the Datatype of the
     * com.wm.lang.schema.datatype package; any other resolved type is cast to this package's
     * Datatype.
     */
    public SimpleType getBaseType() {
        SimpleType datatype = getDatatype();
        if ((datatype != null) &&
            datatype.getVersion().equals("dtVersion1")) {
            return ((com.wm.lang.schema.datatype.Datatype)datatype).getBase();
        } else {
            return (datatype != null) ? ((Datatype)datatype).getBase() : null;
        }
    }

    public int[] getNumValidKeys() {
        return null;
    }

    public int[] getNumInValidKeys() {
        return null;
    }

    public NSRecord getFacetsMetadata() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? getDatatype().getFacetsMetadata() : null;
    }

    /**
     * The context must be a ValidationWorkspace, because an unresolved reference casts it to
     * record DT-100.
     */
    public boolean validate(String data, Object context) {
        SimpleType datatype = getDatatype();
        if (datatype != null) {
            return datatype.validate(data, context);
        }
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        workspace.addError("DT-100", "Unable to locate type definition");
        return false;
    }

    public String getTypeName() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? getDatatype().getTypeName() : null;
    }

    /**
     * Falls back to the local name of the first target QName, so an unresolved reference still has
     * a display name.
     */
    public String getName() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? getDatatype().getName() : _targetNames[0].getNCName();
    }
    public String getSourceName() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? getDatatype().getSourceName() : null;
    }
    public QName[] getPrimitiveQNames() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getPrimitiveQNames() : null;
    }
    public QName getTargetName() {
        return _targetNames[0];
    }

    void setTargetOwnerNSName(NSName name) {
        _targetOwnerNSName = name;
    }

    public boolean isProxy() {
        return true;
    }


    /**
     * Preference order: the name set through create, then the owner node's namespace name, else
     * null.
     */
    public NSName getTargetOwnerNSName() {
        if (_targetOwnerNSName != null) {
            return _targetOwnerNSName;
        } else if (_owner != null) {
            return ((NSNode)_owner).getNSName();
        } else {
            return null;
        }
    }

    public QName getQName() {
        return getTargetName();
    }

    public boolean targetExists() {
        return getDatatype() != null;
    }

    public boolean isValidlyDerivedFrom(QName name) {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.isValidlyDerivedFrom(name) : false;
    }

    /**
     * The version of validate that has a node is used,
     * because we may be straddling a xsi:type reference.
    */
    public boolean validate(String data, Object node, Object context, String baseLocationPath) {
        // Both casts assume node is an ElementNode and context is a ValidationWorkspace.
        ElementNode eNode = (ElementNode) node;
        ValidationWorkspace workspace = (ValidationWorkspace) context;
        String typeRef = Util.retrieveXSIType(eNode);
        // Without xsi:type, the element is validated against this reference's own target.
        if (typeRef == null) return validate(data, context);
        QName typeName = null;
        try {
            // Resolves the xsi:type prefix against the namespaces in scope on the element; any
            // failure becomes NV-013 and a false result.
            typeName = QName.computeQName(typeRef, eNode);
        } catch (Exception ex) {
            workspace.addError("NV-013", "Unable to resolve QName: " + typeRef);
            return false;
        }
        QName  thisName = getTargetName();
        // An xsi:type naming this same target needs no derivation check.
        if (thisName.equals(typeName)) return validate(data, context);

        // Tries the name as a simple type first, with this reference's owner. Only if that fails
        // is a complex type tried, and if neither resolves, DT-100 is recorded.
        TypeDef typeDef = new DatatypeRef(typeName);
        typeDef.setOwner(_owner);
        if (!((DatatypeRef)typeDef).targetExists()) {
            typeDef = WmComplexType.create(typeName);
            typeDef.setOwner(getOwner());
            if (!((WmComplexTypeRef)typeDef).targetExists()) {
                workspace.addError("DT-100", "Unable to locate type definition");
                return false;
            }
        }
        // Derivation is checked against this reference's target. Type 1 is a simple type, which
        // validates the text; a complex type instead validates the element, reports into the
        // workspace, and this branch returns true.
        if (typeDef.isValidlyDerivedFrom(thisName)) {
            if (typeDef.getType() == 1) {
                return ((SimpleType)typeDef).validate(data, workspace);
            } else {
                ((ComplexType)typeDef).validate(eNode, (NodeWorkspace)workspace, baseLocationPath);
                return true;
            }
        } else {
            // Message example: "myDate {ns1} is not validly derived from baseDate {ns2}", recorded
            // at baseLocationPath.
            workspace.addError(baseLocationPath, "", "NV-014",typeName.getNCName()+" {"+typeName.getNamespace()+"} is not validly derived from "+thisName.getNCName()+" {"+thisName.getNamespace()+"}");
            return false;
        }
    }

    /**
     * The -1 returned when unresolved matches none of the TYPE_ codes in Datatype2Keys, which
     * start at 0.
     */
    public int getPrimitiveType() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getPrimitiveType() : -1;
    }

    public HashSet getTypeHeirarchy() {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getTypeHeirarchy() : null;
    }

    public SimpleType getTargetType() {
        return getDatatype();
    }

    /**
     * Holds at most one edge, to the inherited base, and is an empty array when there is none.
     */
    @Override
    public XSNode[] edges() {
        List c = new ArrayList();
        Datatype baseType = getBase();
        if (baseType != null) {
            c.add(baseType);
        }
        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);

        return edges;
    }

    /**
     * Writes nothing for an unresolved reference. Otherwise it writes a "ref = name" line and, if
     * constraints exist, a heading followed by each constraint one level deeper, so offset 0 puts
     * the constraint lines at offset 1.
     */
    public String toFormattedString(int offset) {
        String pad = "                                                                                      ";
        pad = pad.substring(0, offset * WmTag.formatWidth);
        StringBuilder sb = new StringBuilder();
        SimpleType st = getDatatype();
        if (st == null) return sb.toString();
        sb.append(pad + "ref = " + getName() + "\n");
        Constraint[] cons = st.getConstraints();
        if (cons != null && cons.length > 0) {
            sb.append(pad+"Constraints \n");
            for (Constraint c : cons) sb.append(c.toFormattedString(offset+1));
        }

        return sb.toString();
    }

}
