/*
 * Dispatches each schema-document element to a handler object chosen by the element's namespace
 * and local name, so that the override, redefine, rename, symbolize, prepare and translate passes
 * and identifier creation all go through one lookup. create builds the registry by walking four
 * static tables, each pairing a qualified element name with a class name under PREFIX, and it
 * creates one instance per distinct class. computeQName turns an ElementNode into the lookup key,
 * adding a "#ref" suffix when the element carries a ref attribute. Every pass method first skips
 * elements marked with the versioning facetAvailable or typeAvailable attribute, then forwards to
 * the matching handler, or does nothing when no handler matches.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Hashtable;

/**
 * Instances come only from create, since the constructor is private; after create returns, nothing
 * in this class adds to or removes from the two tables.
 */
public class Expressions
{

    /**
     * Maps each lookup QName, built from a table row here and by computeQName at dispatch time, to
     * the Expression that handles it; many keys can share one handler instance.
     */
    Hashtable _expressions;
    /**
     * Caches Expression instances by fully qualified class name, so a class named by many rows or
     * tables, such as lc.FacetExp, is instantiated once and that single instance serves every
     * matching key in every namespace.
     */
    Hashtable _handlers;
    /**
     * Initial capacities only: the four tables load far more than thirty keys, and more than
     * thirty distinct classes, so both Hashtables grow past these sizes.
     */
    private final static int TOTAL_EXPRESSIONS 		= 30; 
    private final static int TOTAL_HANDLERS			= 30; 
    
    /**
     * Prepended to each row's relative class name, so "lc.SchemaExp" becomes
     * com.wm.lang.schema.xsd.lc.SchemaExp before Class.forName loads it.
     */
    static final String PREFIX	                     = "com.wm.lang.schema.xsd.";

    /**
     * Rows for the 1999 schema namespace; every row names a class in the lc subpackage, and all
     * facet elements from length through period share lc.FacetExp. Keys ending in "#ref" match
     * elements that carry a ref attribute, as computeQName builds them.
     */
    static final Object[][] LC_EXPS =
    {
        // element qname, expression class relative to PREFIX
        {QName.create("http://www.w3.org/1999/XMLSchema", "schema"                   ), "lc.SchemaExp"                   },
        {QName.create("http://www.w3.org/1999/XMLSchema", "attribute"                ), "lc.AttributeDeclExp"            },
        {QName.create("http://www.w3.org/1999/XMLSchema", "attribute#ref"            ), "lc.AttributeRefExp"             },
        {QName.create("http://www.w3.org/1999/XMLSchema", "element"                  ), "lc.ElementDeclExp"              },
        {QName.create("http://www.w3.org/1999/XMLSchema", "element#ref"              ), "lc.ElementRefExp"               },
        {QName.create("http://www.w3.org/1999/XMLSchema", "simpleType"               ), "lc.SimpleTypeExp"               },
        {QName.create("http://www.w3.org/1999/XMLSchema", "complexType"              ), "lc.ComplexTypeExp"              },
        {QName.create("http://www.w3.org/1999/XMLSchema", "attributeGroup"           ), "lc.AttributeGroupExp"           },
        {QName.create("http://www.w3.org/1999/XMLSchema", "attributeGroup#ref"       ), "lc.AttributeGroupRefExp"        },
        {QName.create("http://www.w3.org/1999/XMLSchema", "group"                    ), "lc.ModelGroupExp"               },
        {QName.create("http://www.w3.org/1999/XMLSchema", "group#ref"                ), "lc.ModelGroupRefExp"            },
        {QName.create("http://www.w3.org/1999/XMLSchema", "choice"                   ), "lc.ChoiceExp"                   },
        {QName.create("http://www.w3.org/1999/XMLSchema", "sequence"                 ), "lc.SequenceExp"                 },
        {QName.create("http://www.w3.org/1999/XMLSchema", "all"                      ), "lc.AllExp"                      },
        {QName.create("http://www.w3.org/1999/XMLSchema", "any"                      ), "lc.AnyExp"                      },
        {QName.create("http://www.w3.org/1999/XMLSchema", "anyAttribute"             ), "lc.AnyAttributeExp"             },
        {QName.create("http://www.w3.org/1999/XMLSchema", "length"                   ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "minLength"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "maxLength"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "pattern"                  ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "enumeration"              ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "maxInclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "maxExclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "minExclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "minInclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "precision"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "scale"                    ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "encoding"                 ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "duration"                 ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/1999/XMLSchema", "period"                   ), "lc.FacetExp"                    },
    };

    /**
     * Rows for the 2000/08 namespace; these keep the lc handlers for most elements but use cr
     * classes for element, simpleType and complexType. They also add whiteSpace, simpleContent,
     * complexContent, list, union, restriction and extension, which the 1999 table does not
     * register at all.
     */
    static final Object[][] CR_LEGACY_EXPS =
    {
        // element qname, expression class relative to PREFIX
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "schema"                   ), "lc.SchemaExp"                   },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attribute"                ), "lc.AttributeDeclExp"            },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attribute#ref"            ), "lc.AttributeRefExp"             },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "element"                  ), "cr.ElementDeclExp"              },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "element#ref"              ), "lc.ElementRefExp"               },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "simpleType"               ), "cr.SimpleTypeExp"               },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "complexType"              ), "cr.ComplexTypeExp"              },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attributeGroup"           ), "lc.AttributeGroupExp"           },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "attributeGroup#ref"       ), "lc.AttributeGroupRefExp"        },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "group"                    ), "lc.ModelGroupExp"               },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "group#ref"                ), "lc.ModelGroupRefExp"            },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "choice"                   ), "lc.ChoiceExp"                   },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "sequence"                 ), "lc.SequenceExp"                 },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "all"                      ), "lc.AllExp"                      },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "any"                      ), "lc.AnyExp"                      },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "anyAttribute"             ), "lc.AnyAttributeExp"             },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "length"                   ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "minLength"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "maxLength"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "pattern"                  ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "enumeration"              ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "maxInclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "maxExclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "minExclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "minInclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "precision"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "scale"                    ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "encoding"                 ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "duration"                 ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "period"                   ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "whiteSpace"               ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "simpleContent"            ), "cr.ContentExp"                  },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "complexContent"           ), "cr.ContentExp"                  },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "list"                     ), "cr.ListExp"                     },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "union"                    ), "cr.UnionExp"                    },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "restriction"              ), "cr.RestrictionExp"              },
        {QName.create("http://www.w3.org/2000/08/XMLSchema", "extension"                ), "cr.ExtensionExp"                },
    };

    /**
     * Rows for the 2000/10 namespace, pairing each local name with the same class as
     * CR_LEGACY_EXPS; only the namespace differs, so both namespaces resolve to the same cached
     * handler instances.
     */
    static final Object[][] CR_EXPS =
    {
        // element qname, expression class relative to PREFIX
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "schema"                   ), "lc.SchemaExp"                   },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attribute"                ), "lc.AttributeDeclExp"            },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attribute#ref"            ), "lc.AttributeRefExp"             },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "element"                  ), "cr.ElementDeclExp"              },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "element#ref"              ), "lc.ElementRefExp"               },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "simpleType"               ), "cr.SimpleTypeExp"               },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "complexType"              ), "cr.ComplexTypeExp"              },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attributeGroup"           ), "lc.AttributeGroupExp"           },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "attributeGroup#ref"       ), "lc.AttributeGroupRefExp"        },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "group"                    ), "lc.ModelGroupExp"               },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "group#ref"                ), "lc.ModelGroupRefExp"            },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "choice"                   ), "lc.ChoiceExp"                   },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "sequence"                 ), "lc.SequenceExp"                 },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "all"                      ), "lc.AllExp"                      },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "any"                      ), "lc.AnyExp"                      },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "anyAttribute"             ), "lc.AnyAttributeExp"             },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "length"                   ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "minLength"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "maxLength"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "pattern"                  ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "enumeration"              ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "maxInclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "maxExclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "minExclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "minInclusive"             ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "precision"                ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "scale"                    ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "encoding"                 ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "duration"                 ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "period"                   ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "whiteSpace"               ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "simpleContent"            ), "cr.ContentExp"                  },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "complexContent"           ), "cr.ContentExp"                  },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "list"                     ), "cr.ListExp"                     },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "union"                    ), "cr.UnionExp"                    },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "restriction"              ), "cr.RestrictionExp"              },
        {QName.create("http://www.w3.org/2000/10/XMLSchema", "extension"                ), "cr.ExtensionExp"                },
    };

    /**
     * Rows for the 2001 namespace. Compared with CR_EXPS they move attribute, attribute#ref,
     * element, group#ref, list, union, restriction and most facets to rec classes, replace
     * precision and scale with totalDigits and fractionDigits, drop encoding, duration and period,
     * and add redefine, override, assertion, explicitTimezone, openContent, alternative, assert
     * and defaultOpenContent. pattern, enumeration and assertion stay on lc.FacetExp; these are
     * the same three names that Facets collects into lists.
     */
    static final Object[][] REC_EXPS =
    {
        // element qname, expression class relative to PREFIX
        {QName.create("http://www.w3.org/2001/XMLSchema", "schema"                   ), "lc.SchemaExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "attribute"                ), "rec.AttributeDeclExp"           },
        {QName.create("http://www.w3.org/2001/XMLSchema", "attribute#ref"            ), "rec.AttributeRefExp"            },
        {QName.create("http://www.w3.org/2001/XMLSchema", "element"                  ), "rec.ElementDeclExp"             },
        {QName.create("http://www.w3.org/2001/XMLSchema", "element#ref"              ), "lc.ElementRefExp"               },
        {QName.create("http://www.w3.org/2001/XMLSchema", "simpleType"               ), "cr.SimpleTypeExp"               },
        {QName.create("http://www.w3.org/2001/XMLSchema", "complexType"              ), "cr.ComplexTypeExp"              },
        {QName.create("http://www.w3.org/2001/XMLSchema", "attributeGroup"           ), "lc.AttributeGroupExp"           },
        {QName.create("http://www.w3.org/2001/XMLSchema", "attributeGroup#ref"       ), "lc.AttributeGroupRefExp"        },
        {QName.create("http://www.w3.org/2001/XMLSchema", "group"                    ), "lc.ModelGroupExp"               },
        {QName.create("http://www.w3.org/2001/XMLSchema", "group#ref"                ), "rec.ModelGroupRefExp"           },
        {QName.create("http://www.w3.org/2001/XMLSchema", "choice"                   ), "lc.ChoiceExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "sequence"                 ), "lc.SequenceExp"                 },
        {QName.create("http://www.w3.org/2001/XMLSchema", "all"                      ), "lc.AllExp"                      },
        {QName.create("http://www.w3.org/2001/XMLSchema", "any"                      ), "lc.AnyExp"                      },
        {QName.create("http://www.w3.org/2001/XMLSchema", "anyAttribute"             ), "lc.AnyAttributeExp"             },
        {QName.create("http://www.w3.org/2001/XMLSchema", "length"                   ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "minLength"                ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "maxLength"                ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "pattern"                  ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2001/XMLSchema", "enumeration"              ), "lc.FacetExp"                    },
        {QName.create("http://www.w3.org/2001/XMLSchema", "maxInclusive"             ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "maxExclusive"             ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "minExclusive"             ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "minInclusive"             ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "totalDigits"              ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "fractionDigits"           ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "whiteSpace"               ), "rec.FacetExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "simpleContent"            ), "cr.ContentExp"                  },
        {QName.create("http://www.w3.org/2001/XMLSchema", "complexContent"           ), "cr.ContentExp"                  },
        {QName.create("http://www.w3.org/2001/XMLSchema", "list"                     ), "rec.ListExp"                    },
        {QName.create("http://www.w3.org/2001/XMLSchema", "union"                    ), "rec.UnionExp"                   },
        {QName.create("http://www.w3.org/2001/XMLSchema", "restriction"              ), "rec.RestrictionExp"             },
        {QName.create("http://www.w3.org/2001/XMLSchema", "extension"                ), "cr.ExtensionExp"                },
        {QName.create("http://www.w3.org/2001/XMLSchema", "redefine"                 ), "rec.RedefineExp"                },
        {QName.create("http://www.w3.org/2001/XMLSchema", "override"                 ), "rec.OverrideExp"                },
        {QName.create("http://www.w3.org/2001/XMLSchema", "assertion"                ), "lc.FacetExp"          },
        {QName.create("http://www.w3.org/2001/XMLSchema", "explicitTimezone"         ), "rec.FacetExp"                   },      
        {QName.create("http://www.w3.org/2001/XMLSchema", "openContent"              ), "rec.OpenContentExp"             },
        {QName.create("http://www.w3.org/2001/XMLSchema", "alternative"              ), "rec.AlternativeExp"             },
        {QName.create("http://www.w3.org/2001/XMLSchema", "assert"                   ), "rec.AssertExp"             },
        {QName.create("http://www.w3.org/2001/XMLSchema", "defaultOpenContent"       ), "rec.DefaultOpenContentExp"      }

    };
    
    /**
     * Unqualified attribute name that computeQName checks; only whether the attribute is present
     * changes the key, never its value.
     */
    static final Name REF               = Name.create("ref");

    /**
     * The tables start empty here and are filled by create right after construction, so an
     * instance is never handed out unloaded.
     */
    private Expressions()
    {
        _expressions	= new Hashtable(TOTAL_EXPRESSIONS);
        _handlers		= new Hashtable(TOTAL_HANDLERS);
    }
    
    /** 
     * This is the <code>override</code> transformation. It performs
     * the tree rewriting of <code>&lt;override&gt;</code> and its
     * child elements. This method simply passes transformation control
     * to the expression associated with the outer most transformation target.
     *
     * @param node the inner most expression
     */
    public void override(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
    {        
        // An element carrying either versioning attribute never reaches its handler in this pass.
        if (exclude(node))
        {
            return;            
        }
        // A ref attribute changes the key, so an element node with ref set looks up "element#ref"
        // in its namespace rather than "element".
        Expression exp = (Expression)_expressions.get(computeQName(node));
        
        // Null when the namespace has no table, the local name is not listed, or the handler class
        // failed to load; in each case the pass does nothing for this node and raises no error.
        if (exp != null)
        {
            // Any WMDocumentException from the handler propagates unchanged to the caller.
            exp.override(node, workspace, baseIdentifier);
        }
    }

    /** 
     * This is the <code>redefine</code> transformation. It performs
     * the tree rewriting of <code>&lt;redefine&gt;</code> and its
     * child elements. This method simply passes transformation control
     * to the expression associated with the outer most transformation target.
     *
     * @param node the inner most expression
     */
    public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
    {        
        // Same skip rule as the other passes, checked before any lookup.
        if (exclude(node))
        {
            return;            
        }
        Expression exp = (Expression)_expressions.get(computeQName(node));
                
        if (exp != null)
        {
            // The handler receives the same workspace and baseIdentifier it was given, so state
            // carried between passes lives in the workspace, not in this registry.
            exp.redefine(node, workspace, baseIdentifier);
        }       
    }
    
    /** 
     * This is the <code>rename</code> transformation. It performs
     * the renaming of all named (i.e. not anonymous or not annotated)
     * global elements by passing control to the expression
     * associated with the node.
     *
     * @param node the root element
     */
    public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
    {        
        // Excluded elements are not renamed, because the handler is never called for them.
        if (exclude(node))
        {
            return;            
        }
        Expression exp = (Expression)_expressions.get(computeQName(node));
        
        if (exp != null)
        {
            // Handlers may be shared across keys and namespaces through _handlers, so the one
            // instance serves every element type mapped to its class.
            exp.rename(node, workspace, baseIdentifier);
        }
    }
    
    /** 
     * This is the <code>symbolize</code> transformation. It performs
     * the resolution of all top-level <code>ref</code> attributes
     * by passing control to the expression associated with the node.
     *
     * @param node the root element
     */
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
    {        
        // Skipped elements keep their ref attributes unresolved by this pass.
        if (exclude(node))
        {
            return;            
        }
        Expression exp = (Expression)_expressions.get(computeQName(node));
        
        if (exp != null)
        {
            // For an element with a ref attribute this reaches the "#ref" handler, not the
            // declaration handler.
            exp.symbolize(node, workspace, baseIdentifier);
        }
    }

    /** 
     * This is the <code>prepare</code> transformation. It passes
     * control to the expression associated with the node, which
     * orders the nodes so that global nodes are defined/declared
     * before their usages.
     *
     * @param exp the node from which to start
     */
    public void prepare(ElementNode exp, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
    {        
        // Skips versioned elements before looking up the handler for prepare.
        if (exclude(exp))
        {
            return;            
        }
        Expression expression = (Expression)_expressions.get(computeQName(exp));

        if (expression != null)
        {
            // parentSpace is passed through untouched; this registry holds no scope of its own.
            expression.prepare(exp, workspace, parentSpace, baseIdentifier);
        }
    }

    /** 
     * This is the <code>translation</code> transformation. It passes
     * control to the expression associated with the node, which
     * translates it into its specification.
     *
     * @param exp the node to translate
     */
    public void translate(ElementNode exp, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
    {        
        // Skips versioned elements, so no specification is produced for them here.
        if (exclude(exp))
        {
            return;            
        }

        Expression expression = (Expression)_expressions.get(computeQName(exp));

        if (expression != null)
        {
            // A missing handler means the element is simply not translated; no placeholder is
            // produced.
            expression.translate(exp, workspace, parentSpace, baseIdentifier);
        }        
    }
    
    /**
     * Returns true when the element has either attribute in the 2007 versioning namespace,
     * whatever its value, and false when it has neither. All six pass methods consult it;
     * createIdentifier does not, so an excluded element can still get an identifier.
     */
    boolean exclude(ElementNode node)
    {
        if (node.hasAttributeNS("http://www.w3.org/2007/XMLSchema-versioning", "facetAvailable"))
        {
            return true;
        }
        
        if (node.hasAttributeNS("http://www.w3.org/2007/XMLSchema-versioning", "typeAvailable"))
        {
            return true;
        }
        
        return false;                
    }
    
    /**
     * Uses the same key as the passes and returns the handler's identifier, or null when no
     * handler matches; unlike the passes it applies no exclude check.
     */
    public String createIdentifier(ElementNode node)
    {
        Expression exp     = (Expression)_expressions.get(computeQName(node));
        String        id      = null;

        if (exp != null)
        {
            id = exp.createIdentifier(node);
        }

        return id;
    }	

    /**
     * Builds the _expressions key. Without a ref attribute it pairs the node's namespace Name with
     * its local name; with one it appends "#ref" to the local name, so an element node with
     * ref="a:b" in the 2001 namespace yields (2001 namespace, "element#ref") and maps to
     * lc.ElementRefExp. Lookups rely on QName equality treating these keys like the String-built
     * keys in the tables.
     */
    private QName computeQName(ElementNode node)
    {	
        // Looks the attribute up with a null namespace, so only an unqualified ref attribute
        // triggers the "#ref" form.
        String refValue = node.getAttributeValue(null, REF);
        Name ns = node.getNamespaceUri();
        
        if (refValue == null)
        {
            return QName.create(ns, node.getLocalNameWm());
        }
        else
        {
            // A null namespace for an unqualified element is passed through as null rather than
            // turned into a string.
            return QName.create(ns != null ? ns.toString() : null, node.getLocalNameWm().toString()+"#ref");
        }    
    }
    
    /**
     * Adds one table's rows to _expressions, reusing a handler from _handlers when an earlier row
     * or table already created the same class; a null table adds nothing.
     */
    private void loadExpressions(Object[][] exps)
    {
        if (exps == null)
        {
            return;
        }

        for(int i = 0; i < exps.length; i++)
        {		
            String className = PREFIX + exps[i][1];
            // Checking the cache first is what lets one instance be shared by, for example, every
            // facet row that names lc.FacetExp.
            Expression exp = (Expression) _handlers.get(className);
            
            if (exp == null)
            {
                try
                {
                    // Loads the class and creates it through its public no-argument constructor; a
                    // class that is missing, cannot be instantiated or is not an Expression lands
                    // in one of the catch blocks below.
                    Class clazz = Class.forName(className);
                    exp = (Expression) clazz.newInstance();
                    // Cached only after a successful instantiation, so a class that fails is tried
                    // again for each later row that names it.
                    _handlers.put(className, exp);
                }
                catch (ClassNotFoundException e)
                {
                }
                catch (SecurityException e)
                {
                }
                catch (IllegalAccessException e)
                {
                }
                catch (InstantiationException e)
                {
                }
                catch (Exception e)
                {
                }
            }

            // When loading failed the row is skipped, its key gets no handler, and dispatch for
            // that element does nothing.
            if (exp != null)
            {		
                // An equal key in a later row would replace the earlier entry; the four tables use
                // distinct namespaces, so keys from different tables do not collide.
                _expressions.put(exps[i][0], exp);
            }
        }
    }

    /**
     * Package-private factory and the only way to obtain an instance; it loads all four tables
     * into one registry, so a single Expressions object serves schemas in any of the four
     * namespaces.
     */
    static final Expressions create()
    {
        Expressions exps = new Expressions();

        // Table order only decides which call first creates a shared class such as lc.SchemaExp;
        // every later table then reuses that same instance.
        exps.loadExpressions(Expressions.LC_EXPS);
        exps.loadExpressions(Expressions.CR_LEGACY_EXPS);
        exps.loadExpressions(Expressions.CR_EXPS);
        exps.loadExpressions(Expressions.REC_EXPS);

        return exps;
    }
}
