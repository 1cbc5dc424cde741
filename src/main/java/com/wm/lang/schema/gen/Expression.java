package com.wm.lang.schema.gen;

import com.wm.lang.xml.AttributeDef;
import com.wm.util.Name;
import com.wm.util.QName;

/**
 * Translates one kind of DTD definition into schema components in the compiler workspace. The
 * table createExpressions builds is indexed by the definition codes of DTDCompiler: 0 a
 * particle set, 1 an element definition, 2 an attribute definition, 3 a namespace declaration
 * attribute, 4 a particle name.
 */
public abstract class Expression
{
    /** Prefix or name of a namespace declaration attribute. */
    public static final Name KEY_XMLNS = Name.create("xmlns");

    static final String PCDATA = "#PCDATA";

    /**
     * The position of each entry is the definition code DTDCompiler uses, so inserting or
     * reordering shifts every code.
     */
    static final Expression[] createExpressions()
    {
        return new Expression[] {
            new ParticleSetExp(),
            new ElementDefExp(),
            new AttributeDefExp(),
            new NSDeclExp(),
            new ParticleNameExp(),
        };
    }

    /**
     * Translates a definition, leaving its result in the workspace.
     */
    public abstract void translate(Object definition, CompilerWorkspace workspace);

    /**
     * Records the namespace an attribute declares (xmlns:p or xmlns, with a default value) as a
     * prefix/URI pair of the workspace; the first declaration of a prefix stays. Other attributes
     * declare nothing.
     */
    public void collectNSDecls(AttributeDef def, CompilerWorkspace workspace)
    {
        Name prefix = def.getNSPrefix();
        Name localName = def.getLocalName();
        String declared;
        // xmlns:p declares prefix p; a bare xmlns declares the default namespace, which is stored
        // under "".
        if (prefix != null && prefix.equals(KEY_XMLNS))
        {
            declared = localName.toString();
        }
        else if (localName != null && localName.equals(KEY_XMLNS) && prefix == null)
        {
            declared = "";
        }
        else
        {
            return;
        }
        String uri = def.getDefaultValue();
        if (uri != null && !workspace.prefixURIPairs.containsKey(declared))
        {
            workspace.prefixURIPairs.put(declared, uri);
        }
    }

    /**
     * The QName of a name as written in the DTD: a prefix is resolved through the namespace
     * declarations collected (an unknown prefix is kept as part of the local name and reported);
     * an unprefixed name takes the default namespace declared, else the workspace target
     * namespace.
     */
    static QName computeQName(Name prefix, Name localName, CompilerWorkspace workspace)
    {
        String local = localName.toString();
        if (prefix != null)
        {
            String uri = (String) workspace.prefixURIPairs.get(prefix.toString());
            if (uri != null)
            {
                return QName.create(uri, local);
            }
            workspace.addWarning(prefix + ":" + local, "DTDC-003",
                new com.wm.util.LocalizedMessage(com.wm.lang.schema.gen.resources.GenMessageBundle.class,
                    com.wm.lang.schema.gen.resources.GenMessageBundle.MESSAGE_UNRESOLVED_PREFIX, "", prefix.toString()));
            // For example, with p undeclared, p:a goes into the target namespace with the local
            // name "p:a", so it stays apart from a.
            return QName.create(workspace.targetNS, prefix + ":" + local);
        }
        // Looked up when the name is resolved, so a default namespace collected later does not
        // change names resolved earlier.
        String uri = (String) workspace.prefixURIPairs.get("");
        return QName.create(uri != null ? uri : workspace.targetNS, local);
    }
}
