/*
 * Tests schema components in three ways. order() builds an Order complex type with a required
 * attribute, a nullable element, a plain element and a sequence content model, and that type is
 * saved to IData and rebuilt. Choice and all content models are checked against child-name
 * sequences, including the error codes and paths they record. A ValidationWorkspace is checked to
 * stop recording once its error limit is reached.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SchemaComponentsTest
{
	/**
	 * The round-trip test compares flattened symbols to these constants with ==, so it expects a
	 * model rebuilt from IData to hand back these same QName instances.
	 */
	static final QName ID = QName.create(null, "id");
	static final QName NOTE = QName.create(null, "note");

	static WmComplexType order() throws Exception
	{
		WmComplexType ct = new WmComplexType("Order");
		WmAttribute version = new WmAttribute("version");
		version.setType(Datatype.create("string"));
		version.setRequired(true);
		ct.addAttribute(version);
		WmElement id = new WmElement("id");
		id.setType(Datatype.create("decimal"));
		id.setNullable(true);
		ct.addElement(id);
		WmElement note = new WmElement("note");
		note.setType(Datatype.create("string"));
		ct.addElement(note);
		ComplexModel sequence = (ComplexModel) Model.create(Model.SEQUENCE);
		sequence.addModel(Model.create(ID));
		Model optional = Model.create(NOTE);
		// Minimum 0 makes note optional. The maximum of -1 is carried through to the rebuilt
		// model, as the flattened-model check expects.
		optional.setOccurrence(0, -1);
		sequence.addModel(optional);
		ct.setModel(sequence);
		return ct;
	}

	/** S7: a complex type and its tags saved as IData are rebuilt with the same structure. */
	@Test
	void complexTypeAndTagsSurviveIDataRoundTrip() throws Exception
	{
		IData saved = order().getIData();
		// The null first argument is passed as is, and the type is rebuilt only from the saved
		// IData.
		WmComplexType copy = WmComplexType.create(null, saved);
		assertEquals("Order", copy.getName());
		assertTrue(copy.getAttribute(QName.create(null, "version")).isRequired());
		assertTrue(copy.getElement(ID).isNullable());
		assertEquals("decimal", ((SimpleType) copy.getElement(ID).getType()).getSourceName());
		assertEquals(Model.SEQUENCE, copy.getContentModelType());
		Flat[] flat = copy.getContentModel().getFlattenedModel();
		assertEquals(2, flat.length);
		// ID was added with no occurrence set, so the default is expected to be required and not
		// repeatable, which means exactly once.
		assertTrue(flat[0].getSymbol() == ID && flat[0].isRequired() && !flat[0].isRepeatable());
		assertTrue(flat[1].getSymbol() == NOTE && !flat[1].isRequired() && flat[1].getMax() == -1);

		// createTag picks the subclass from the IData, so a saved element comes back as a
		// WmElement that is still nullable.
		WmTag tag = WmTag.createTag(null, copy.getElement(ID).getIData());
		assertTrue(tag instanceof WmElement && ((WmElement) tag).isNullable());
		WmElementRef ref = new WmElementRef(QName.create("urn:a", "order"));
		WmTag refCopy = WmTag.createTag(null, ref.getIData());
		// A reference rebuilt from its IData is expected to stay a proxy that keeps the referenced
		// QName, not a resolved element.
		assertTrue(refCopy instanceof WmElementRef && refCopy.isProxy());
		assertEquals(QName.create("urn:a", "order"), refCopy.getQName());
	}

	@Test
	void contentModelsMatchChildSequences()
	{
		ComplexModel choice = (ComplexModel) Model.create(Model.CHOICE);
		choice.addModel(Model.create(ID));
		choice.addModel(Model.create(NOTE));
		// The choice may now repeat 1 to 2 times, so [NOTE, ID] passes as two picks of the choice
		// with one branch each, and QName.END closes the child list.
		choice.setOccurrence(1, 2);
		assertTrue(choice.validate(new QName[] { NOTE, ID, QName.END }, new NodeWorkspace(), ""));

		NodeWorkspace ws = new NodeWorkspace();
		// Three children need three picks, which exceeds the maximum of 2. That is reported as
		// NV-008 at the path passed in.
		assertFalse(choice.validate(new QName[] { NOTE, ID, ID, QName.END }, ws, "/r"));
		assertEquals("NV-008", ws.getErrors()[0].getString(ValidationWorkspace.KEY_ERROR_CODE));
		assertEquals("/r", ws.getErrors()[0].getString(ValidationWorkspace.KEY_PATH_NAME));

		ComplexModel all = (ComplexModel) Model.create(Model.ALL);
		all.addModel(Model.create(ID));
		Model note = Model.create(NOTE);
		note.setOccurrence(0, 1);
		all.addModel(note);
		// The all model accepts its children in any order, and note may be absent because its
		// minimum is 0.
		assertTrue(all.validate(new QName[] { NOTE, ID, QName.END }, new NodeWorkspace(), ""));
		ws = new NodeWorkspace();
		// The required ID is missing, which gives NV-010.
		assertFalse(all.validate(new QName[] { NOTE, QName.END }, ws, ""));
		assertEquals("NV-010", ws.getErrors()[0].getString(ValidationWorkspace.KEY_ERROR_CODE));

		ComplexModel sequence = (ComplexModel) Model.create(Model.SEQUENCE);
		sequence.addModel(Model.create(ID));
		sequence.addModel(choice);
		// With a maximum of 2 the nested choice cannot be merged into the outer sequence, so no
		// compliant model exists.
		assertNull(sequence.getCompliantModel(), "a repeated nested choice cannot become one compositor");
		// Once the choice is reset to exactly once, its compliant model flattens to its two
		// particles.
		choice.setOccurrence(1, 1);
		assertEquals(2, choice.getCompliantModel().getFlattenedModel().length);
	}

	@Test
	void workspaceStopsAtTheErrorLimit()
	{
		ValidationWorkspace ws = new ValidationWorkspace();
		ws.maximumErrors = 2;
		ws.addError("/a", "b", "X-1", "first");
		// One error is below the limit of 2, so validation is not yet complete.
		assertFalse(ws.isCompleted());
		ws.addError("/a", "", "X-2", "second");
		ws.addError("/a", "c", "X-3", "third");
		// The second error reaches the limit, and the third is dropped, so only two are kept.
		assertTrue(ws.isCompleted());
		assertFalse(ws.valid);
		assertEquals(2, ws.getErrors().length);
		// A non-empty name is joined to the path with "/", and an empty name leaves the path as it
		// is.
		assertEquals("/a/b", ws.getErrors()[0].getString(ValidationWorkspace.KEY_PATH_NAME));
		assertEquals("/a", ws.getErrors()[1].getString(ValidationWorkspace.KEY_PATH_NAME));
	}
}
