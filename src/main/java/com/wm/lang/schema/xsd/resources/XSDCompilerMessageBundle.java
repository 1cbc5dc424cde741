/*
 * Defines the localized message table for XSD schema compilation errors, from duplicate or missing
 * declarations to invalid facets, derivation problems, redefine rules and schema loading failures.
 * Each public constant is a message key, made by turning a numeric code into its decimal string,
 * and the contents table pairs each key with its English message. getContents exposes that table
 * and getFacility supplies a fixed facility number, both overriding methods of
 * B2BListResourceBundle. Callers pass a constant as the key and, for messages with {0} or {1}
 * markers, the matching arguments.
 */
package com.wm.lang.schema.xsd.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Constants and messages that can be localized.
 *  
 * NOTE: check for duplicate values
 */
public class XSDCompilerMessageBundle extends B2BListResourceBundle {

    /**
     * Keys run consecutively from 9701 to 9728 with no gaps or repeats, so a new message should
     * take the next free code, 9729, to keep keys unique within the bundle.
     */
    public static final String MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA = String.valueOf( 9701 );
    public static final String MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA = String.valueOf( 9702 );
    public static final String MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA = String.valueOf( 9703 );
    public static final String MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA = String.valueOf( 9704 );
    public static final String MESSAGE_MISSING_DEFINITION = String.valueOf( 9705 );
    public static final String MESSAGE_MISSING_DECLARATION = String.valueOf( 9706 );
    public static final String MESSAGE_MISSING_BASE_TYPE_DEFINITION = String.valueOf( 9707 );
    public static final String MESSAGE_TYPE_DERIVATION_NOT_OK = String.valueOf( 9708 );
    public static final String MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL = String.valueOf( 9709 );
    public static final String MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL = String.valueOf( 9710 );
    public static final String MESSAGE_MISSING_BUILT_IN_TYPE = String.valueOf( 9711 );
    public static final String MESSAGE_INCORRECT_FACETS = String.valueOf( 9712 );
    public static final String MESSAGE_UNABLE_TO_RESOLVE_QNAME = String.valueOf( 9713 );
    public static final String MESSAGE_RECURSIVE_EQUIVCLASS = String.valueOf( 9714 );
    public static final String MESSAGE_MISSING_EQUIVCLASS_DECLARATION = String.valueOf( 9715 );
    public static final String MESSAGE_INCORRECT_OCCURRENCE = String.valueOf( 9716 );
    public static final String MESSAGE_INVALID_SYNTAX = String.valueOf( 9717 );
    public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION = String.valueOf( 9718 );
    public static final String MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION = String.valueOf( 9719 );
    public static final String MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST = String.valueOf( 9720 );
    public static final String MESSAGE_REDEFINE_BASE_NAME_MISMATCH = String.valueOf( 9721 );
    public static final String MESSAGE_REDEFINE_REQUIRES_BASE = String.valueOf( 9722 );
    /**
     * Used when the Xerces parser judges the schema document invalid, as opposed to the compiler's
     * own structural checks above.
     */
    public static final String MESSAGE_INVALID_SCHEMA_FROM_XERCES = String.valueOf( 9723 );
    public static final String MESSAGE_FOLDER_IN_USE = String.valueOf( 9724 );
    public static final String MESSAGE_RESTRICT_PARENT_NOT_SUPPORTED = String.valueOf( 9725 );
    public static final String MESSAGE_CYCLIC_TYPE_EXTENSION = String.valueOf( 9726 );
    public static final String MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE = String.valueOf( 9727 );
    public static final String MESSAGE_UNABLE_TO_LOAD_SCHEMA = String.valueOf( 9728 );

    /**
     * Returns the shared static table itself rather than a copy, so every caller sees the same
     * rows.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a key followed by its message text. Rows follow the order of the constants, and
     * the number of placeholders in a message sets how many arguments a caller must supply: for
     * example MESSAGE_INCORRECT_FACETS uses {0} and {1}, so it needs two arguments, while
     * MESSAGE_INVALID_SYNTAX needs none.
     */
    static final Object[][] contents = new Object[][] {
    	{ MESSAGE_DUPLICATE_DECL_IN_ANOTHER_SCHEMA, "Duplicate declaration found in schema {0} with the same target namespace." },
    	{ MESSAGE_DUPLICATE_DEF_IN_ANOTHER_SCHEMA, "Duplicate definition found in schema {0} with the same target namespace." },
    	{ MESSAGE_DUPLICATE_DECL_FOUND_IN_THIS_SCHEMA, "Duplicate declaration found in this schema definition" },
    	{ MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA, "Duplicate definition found in this schema definition" },
    	{ MESSAGE_MISSING_DEFINITION, "Definition not found" },
    	{ MESSAGE_MISSING_DECLARATION, "Declaration not found" },
    	{ MESSAGE_MISSING_BASE_TYPE_DEFINITION, "Base type definition not found" },
    	{ MESSAGE_TYPE_DERIVATION_NOT_OK, "Type derivation not OK" },
    	{ MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be restricted is not found in the base type definition" },
    	{ MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL, "Type derivation not OK: attribute declaration to be prohibited is not found in the base type definition" },
    	{ MESSAGE_MISSING_BUILT_IN_TYPE, "Built-in type not found for {0}" },
    	{ MESSAGE_INCORRECT_FACETS, "Incorrect facet (s) specified: {0} throws {1}" },
    	{ MESSAGE_UNABLE_TO_RESOLVE_QNAME, "Unable to resolve QName" },
    	{ MESSAGE_RECURSIVE_EQUIVCLASS, "Equivalence class affiliation is recursive" },
    	{ MESSAGE_MISSING_EQUIVCLASS_DECLARATION, "Equivalence class element declaration not found" },
    	{ MESSAGE_INCORRECT_OCCURRENCE, "\"maxOccurs\" is less than \"minOccurs\"" },
    	{ MESSAGE_INVALID_SYNTAX, "Invalid syntax" },
    	{ MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION, "Invalid attribute wild card restriction"},
    	{ MESSAGE_INVALID_ATTRIBUTE_WILDCARD_EXTENSION, "Invalid attribute wild card extension"},
    	{ MESSAGE_DEFAULT_FIXED_CANNOT_COEXIST, "Cannot specify both fixed and default value for attribute declaration"},
    	{ MESSAGE_REDEFINE_BASE_NAME_MISMATCH, "The base type name must match the redefining type name"},
    	{ MESSAGE_REDEFINE_REQUIRES_BASE, "The redefining type must specify an extension or restriction"},
    	{ MESSAGE_INVALID_SCHEMA_FROM_XERCES, "Xerces Java parser determined that the XML schema definition is invalid"},
    	{ MESSAGE_FOLDER_IN_USE, "The folder is already being used."},
    	{ MESSAGE_RESTRICT_PARENT_NOT_SUPPORTED, "The base type definition cannot be a parent node of the restricting node."},
    	{ MESSAGE_CYCLIC_TYPE_EXTENSION, "complexType extension cannot be cyclic"},
    	{ MESSAGE_UNIMPLEMENTED_SCHEMA11_FEATURE, "Schema 1.1 feature not currently implemnted: {0}"},
    	{ MESSAGE_UNABLE_TO_LOAD_SCHEMA, "Unable to load schema document {0}: {1}"},
    };

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getFacility() {
		// Returns the same facility number for every key in this bundle.
		return 82;
	}


}
