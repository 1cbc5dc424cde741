package com.wm.lang.schema;

/**
 * A content model that a document type can represent exactly: one compositor (sequence, choice
 * or all, type 2, 3 or 5) of elements and wildcards, or the empty model (type 7). Built by
 * {@link Model#getCompliantModel()}, which gives null for models that need more structure.
 */
public class CompliantModel
{
	private final Model _model;
	private final Flat[] _flat;

	/**
	 * Package-private, so only code in this package builds these. The array is kept as given, not
	 * copied.
	 */
	CompliantModel(Model model, Flat[] flat)
	{
		_model = model;
		_flat = flat;
	}

	/**
	 * Returns the compositor: a model of type 2, 3, 5 or 7.
	 */
	public Model getModel()
	{
		return _model;
	}

	/**
	 * Returns the entries of the compositor, with text entries after each element when the model
	 * is mixed.
	 */
	public Flat[] getFlattenedModel()
	{
		// Returns the stored array itself, so a caller that changes it changes this object.
		return _flat;
	}
}
