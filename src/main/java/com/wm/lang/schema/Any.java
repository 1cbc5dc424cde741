package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
 * A wildcard: the "any" particle of a content model or an "anyAttribute" declaration. It allows
 * names by namespace: every namespace (qualifier 0), every namespace except the listed ones
 * (qualifier 1) or only the listed ones (qualifier 2). The absent namespace is listed as
 * {@link #UNQUALIFIED}. Names in the notQName set are refused; {@link #QN_DEFINED} stands for
 * every name that has a global declaration and {@link #QN_SIBLING} for every name declared beside
 * the wildcard. processContents tells how matched content is checked: 0 strict, 1 skip, 2 lax.
 */
public interface Any
{
	/**
	 * Marker names placed in the refused-name set; they stand for groups of names, not for one
	 * name from a document.
	 */
	public static final QName QN_DEFINED = QName.create(null, "$$defined");
	public static final QName QN_SIBLING = QName.create(null, "$$definedSibling");

	/**
	 * Stands for the absent namespace in the namespace list.
	 */
	public static final String UNQUALIFIED = "$$unqualified";

	/**
	 * The values accepted by setQualifier.
	 */
	public static final int QUALIFIER_ANY = 0;
	public static final int QUALIFIER_OTHER = 1;
	public static final int QUALIFIER_LIST = 2;

	/**
	 * Lax (2) has no constant here. A test against these two constants finds lax to be neither.
	 */
	public static final int PROCESS_STRICT = 0;
	public static final int PROCESS_SKIP = 1;

	public void setProcessContents(int processContents);

	public int getProcessContents();

	public void setQualifier(int qualifier);

	public int getQualifier();

	/**
	 * Sets the namespace URIs (Strings) the qualifier applies to.
	 */
	public void setURIs(HashSet uris);

	public HashSet getURIs();

	/**
	 * Sets the names (QNames) refused by this wildcard.
	 */
	public void setQNames(HashSet qnames);

}
