package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Proxy for a Datatype stored in the namespace.
 */
public class DatatypeRef extends InterDatatype
{


      /**
       * Construct a reference to a Datatype defined by namespace
       * name and local name
       *
       */
    public
    DatatypeRef(QName targetName)
    {
        // Internal type code 2 marks this as a reference; the single name is resolved lazily
        // through getDT(0).
        super(targetName, 2);
    }

    public
    DatatypeRef(String targetNS, String ncName)
    {
        this(QName.create(targetNS, ncName));
    }

      /**
       * Construct a DatatypeRef from for the given target name
       * encoded as the given IData representation.
       */
    DatatypeRef (IData values) {
        // The target name and owner name are read back from the serialized form; the object is
        // usable only if it holds a target name or target types.
        setIData(values);
    }

      /**
       * Construct a DatatypeRef from for the given target name
       * encoded as the given Values representation.
       */
    DatatypeRef (Values values) {
        setIData(values);
    }

    /**
     * A reference carries no constraints of its own, so this returns null and the setters below
     * discard their input.
     */
    public Constraint[] getConstraints()
    {
        return null;
    }

    public void setConstraints(Constraint[] dtv2)
    {
        // Nothing to do.
    }

    public void setConstraints(Constraint[] dtv2, Locale i18nLocale)
    {
        // Nothing to do.
    }

    public IData getFacets()
    {
        // Facets come from the resolved target; a target that cannot be found yields null rather
        // than an exception.
        Datatype targetType = getDatatype();
        return (targetType != null) ? targetType.getFacets() : null;
    }

    public void setFacets(IData facetsDoc) throws NSException {}

    public void setFacets(IData facetsDoc, Locale i18nLocale)
        throws NSException {}

    public NSRecord getFacetsMetadata()
    {
        Datatype targetType = getDatatype();
        return (targetType != null) ? getDatatype().getFacetsMetadata() : null;

    }

    public QName[] getPrimitiveQNames()
    {
        return null;
    }

	public boolean validate(String value, Object wsObj) {
		Datatype targetType = getDatatype();
		if (targetType != null) {
			return targetType.validate(value, wsObj);
		}
		// The workspace is cast without a check, so callers must pass a ValidationWorkspace
		// whenever the target may be missing.
		ValidationWorkspace ws = (ValidationWorkspace) wsObj;
		ws.addError("DT-100", "Unable to locate type definition");

		return false;
	}

    public String getTypeName()
    {
        Datatype targetType = getDatatype();
        return (targetType != null) ? getDatatype().getTypeName() : null;
    }

    public String getName()
    {
        Datatype targetType = getDatatype();
        // When the target is unresolved, the local part of the stored name is still returned, so
        // the name is never null while a target name is set.
        return (targetType != null) ? getDatatype().getName() : _targetNames[0].getNCName();
    }

    public String getSourceName()
    {
        Datatype targetType = getDatatype();
        return (targetType != null) ? getDatatype().getSourceName() : null;
    }

    public QName getTargetName()
    {
        return _targetNames[0];
    }

	void setTargetOwnerNSName(NSName targetOwnerName) {
		_targetOwnerNSName = targetOwnerName;
	}

	public boolean isProxy() {
		return true;
	}

	public NSName getTargetOwnerNSName() {
		// An explicit owner name takes precedence over the schema that owns this reference.
		if (_targetOwnerNSName != null)
			return _targetOwnerNSName;

		if (_owner != null)
			return ((NSNode) _owner).getNSName();

		return null;
	}

    public QName getQName() {
		return getTargetName();
	}

	public boolean targetExists() {
		return getDatatype() != null;
	}

	public boolean isValidlyDerivedFrom(QName qn) {
		Datatype targetType = getDatatype();
		return targetType != null && targetType.isValidlyDerivedFrom(qn);
	}

	/**
	 * Validates against the type determined by the given owner, using
	 * the xsi:type value in the given node, if any.
	 */
	public boolean validate(String item, Object node, Object ws, String pVer) {
		// Both casts are unchecked; node must be an ElementNode and ws a ValidationWorkspace.
		ElementNode eNode = (ElementNode) node;
		ValidationWorkspace ws2 = (ValidationWorkspace) ws;

		String xsiType = Util.retrieveXSIType(eNode);
		// Without xsi:type, validation falls back to the declared target alone.
		if (xsiType == null) return validate(item, ws);

		// Resolve the xsi:type value to a QName.
		QName newTypeName = null;

		try {
			newTypeName = QName.computeQName(xsiType, eNode);
		} catch (Exception ex) {
			ws2.addError("NV-013",
					"Unable to resolve QName: " + xsiType);
			return false;
		}

		// A matching xsi:type is the declared type itself, so no substitution check is needed.
		QName currTypeName = this.getTargetName();

		if (currTypeName.equals(newTypeName)) {
			return validate(item, ws);
		}

		// The DatatypeRef resolves the new type against the current owner;
		// if no simple type is found, fall back to a complex type.
		TypeDef newTypeDef = new DatatypeRef(newTypeName);
		// The candidate reference resolves against the same owner, so unqualified xsi:type names
		// are looked up in this schema.
		newTypeDef.setOwner(_owner);
		if (((DatatypeRef) newTypeDef).targetExists() == false) {
			// If no simple type carries the name, the same name is tried as a complex type before
			// the lookup is reported as failed.
			newTypeDef = WmComplexType.create(newTypeName);
			newTypeDef.setOwner(getOwner());
			if (((WmComplexTypeRef) newTypeDef).targetExists() == false) {
				ws2.addError("DT-100",
						"Unable to locate type definition");
				return false;
			}
		}

		// Validate against the xsi:type only if it is validly derived
		// from the declared type.
		if (newTypeDef.isValidlyDerivedFrom(currTypeName)) {
			int thisType = newTypeDef.getType();
			// Type code 1 is handled as a simple type; any other code is cast to ComplexType.
			if (thisType == 1) {
				SimpleType st = (SimpleType) newTypeDef;
				return st.validate(item, ws2);
			} else {
				ComplexType ct = (ComplexType) newTypeDef;
				// Complex validation reports problems through the workspace, so this branch
				// returns true whatever it finds.
				ct.validate(eNode, (NodeWorkspace) ws2, pVer);
				return true;
			}
		} else {
			String msg = newTypeName.getNCName() + " {"
					+ newTypeName.getNamespace()
					+ "} is not validly derived from "
					+ currTypeName.getNCName() + " {"
					+ currTypeName.getNamespace() + "}";

			// The message names both types as "local {namespace}", for example "myInt {urn:a} is
			// not validly derived from int {urn:b}".
			ws2.addError(pVer, "", "NV-014",
					msg);

			return false;
		}
	}

    public HashSet getTypeHeirarchy() {
		SimpleType targetType = getDatatype();
		return (targetType != null) ? targetType.getTypeHeirarchy() : null;
	}

    /**
	 * Return an array of the display-friendly Constraints
	 * that this Datatype contains. A reference holds none of its own.
	 *
	 * @return Always null.
     */
    public Constraint[] getDisplayableConstraints()
    {
        return null;
    }


      /**
       * Return the referenced Datatype.
       * The same result can be
       * obtained by calling getDatatype(). This method is recommended,
       * for appropriate typing and legibility.
       */
    public SimpleType getTargetType()
    {
        return getDatatype();
    }

} // DatatypeRef
