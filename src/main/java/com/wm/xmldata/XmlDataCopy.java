/*
 * Copies field values from one mapped document into another by walking a source tag path and a
 * destination tag path together. sourceStep goes down the source path one tag per level,
 * positioning sourceMap and looping over repeating items or iterated names. At the last source tag
 * it hands off to destStep, which goes down the destination path, positions destMap and, at its
 * last tag, reads the current source value and writes it. Iterator names are bound in iterMap
 * during the source walk, and the destination walk reads those bindings to pick names, item
 * indexes and qualifiers.
 */
package com.wm.xmldata;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;

import java.util.HashMap;

/**
 * Dynamic Data mapping.<br/>
 * Constructs mappings from an input document structure to an
 * output document structure. Data fields in the input document are
 * matched to fields in the output based on their element paths
 * relative to their positions in the document structure.
 *
 */
public class XmlDataCopy {
    /**
     * Map that is read from; map, mapExisting and parent reposition it as sourceStep descends and
     * climbs.
     */
    private XmlDataMap sourceMap;
    /**
     * Map that is written to; destStep positions it and assigns values through it.
     */
    private XmlDataMap destMap;
    /**
     * Depth of the tag being handled in sourcePath; it equals the source leaf's position whenever
     * destStep runs, which is how destStep finds the input tag.
     */
    private int sourceIndex = 0;
    private int destIndex = 0;

    /**
     * Tag paths set by copy; each level of recursion handles the tag at its own index.
     */
    private XmlDataContentTag[] sourcePath;
    private XmlDataContentTag[] destPath;

    /**
     * Bindings shared between the two walks: an iterated name maps to a matched tag's full name
     * (String), an index iterator maps to an Integer item number, and an iterator qualifier maps
     * to a value tag's full name. copy does not clear it, so bindings from an earlier call remain
     * until they are overwritten.
     */
    private HashMap<String, Object> iterMap = new HashMap<String, Object>();

    public XmlDataCopy(XmlDataMap source, XmlDataMap dest) {
        sourceMap = source;
        destMap = dest;
    }

    /**
     * The source path must be non-empty because the walk starts by reading sourcePath[0]; a source
     * leaf then reads destPath[0].
     */
    public void copy(XmlDataContentTag[] sourcePath, XmlDataContentTag[] destinationPath) {
        this.sourcePath = sourcePath;
        this.destPath = destinationPath;

        // Resetting the counters lets a call run after an earlier one that threw mid-recursion and
        // left them raised.
        sourceIndex = 0;
        destIndex = 0;

        sourceStep();
    }

    /**
     * Parses each path string with XmlDataPath and delegates to the array form, so a parse failure
     * surfaces before any data is touched.
     */
    public void copy(String sourcePath, String destinationPath) {
        XmlDataContentTag[] sp = XmlDataPath.createFromString(sourcePath);
        XmlDataContentTag[] dp = XmlDataPath.createFromString(destinationPath);

        copy(sp, dp);
    }

    /**
     * Builds maps for both documents from their records and performs one copy; a null record on
     * either side raises ImproperDocumentType before any map is created.
     */
    public static void copy(IData input, NSRecord inputRecord, String inputPath, IData output, NSRecord outputRecord, String outputPath) {
        if ((inputRecord == null) || (outputRecord == null)) {
            throw new XmlDataException.ImproperDocumentType("null");
        }

        // Create the UM representations of the input and output documents.
        XmlDataMap inMap = XmlDataMap.create(input, inputRecord);
        XmlDataMap outMap = XmlDataMap.create(output, outputRecord);

        // Create the copier
        XmlDataCopy xdc = new XmlDataCopy(inMap, outMap);
        XmlDataContentTag[] inPath = XmlDataPath.createFromString(inputPath);
        XmlDataContentTag[] outPath = XmlDataPath.createFromString(outputPath);

        // Do the copy
        xdc.copy(inPath, outPath);
    }

    /**
     * Handles the source tag at sourceIndex in one of three cases: the tag is itself an iterator
     * over names, it has a fixed name with an index iterator, or it has a fixed name with an
     * optional fixed index (intIndex, negative when absent). Leaves call destStep with the source
     * item index, and inner tags position sourceMap and recurse through srcChild.
     */
    private void sourceStep() {
        XmlDataContentTag curTag = sourcePath[sourceIndex];
        XmlDataContentTag indexIter = curTag.getIndexIterator();
        int intIndex = curTag.getIndex();
        XmlDataContentTag nameIter = curTag;

        boolean isNameIter = nameIter instanceof XmlDataIteratorTag;
        // For a one-tag path the first tag is already the leaf: with length 1 and sourceIndex 0
        // this gives true.
        boolean isLeaf = (sourceIndex + 1) == sourcePath.length;

        // Prepare the indirect qualifier
        XmlDataContentTag contQual = null;
        // Only substitution, any and iterator tags carry an indirect qualifier; for plain elements
        // it stays null and all qualifier handling below is skipped.
        if (curTag.isSubstitution()) {
            XmlDataSubstitutionTag xdst = (XmlDataSubstitutionTag) curTag;
            contQual = xdst.getIndirectQualifier();
        } else if (curTag.isAny()) {
            XmlDataAnyTag xdat = (XmlDataAnyTag) curTag;
            contQual = xdat.getIndirectQualifier();
        } else if (curTag.isIterator()) {
            XmlDataIteratorTag xdit = (XmlDataIteratorTag) curTag;
            contQual = xdit.getIndirectQualifier();
        }

        if (isNameIter) {
            // Each field visited by a fresh cursor over the map's data is a candidate, and the
            // name iterator is bound to each field's full name in turn.
            XmlDataCursor xdc = XmlData.getXmlDataCursor(sourceMap.getData());
            while (xdc.next()) {
                XmlDataContentTag step = xdc.getTag();
                // A repeating field is expanded item by item only when the tag also carries an
                // index iterator; otherwise the field is handled once with the fixed index.
                if (xdc.isRepeating() && (indexIter != null)) {
                    iterMap.put(nameIter.getNcName(), step.getFullName());
                    for (int i = 0; i < xdc.count(); i++) {
                        if (isLeaf) {
                            iterMap.put(indexIter.getNcName(), new Integer(i));
                            destStep(i);
                        } else {
                            // Positions sourceMap on item i. The result only decides whether an
                            // iterator qualifier is bound to the parent value tag; the descent
                            // happens either way.
                            boolean hasChildren = sourceMap.map(step, new int[] { i });

                            iterMap.put(indexIter.getNcName(), new Integer(i));
                            if (hasChildren && (contQual != null)) {
                            	if ( contQual instanceof XmlDataIteratorTag ) {
                            		iterMap.put(contQual.getNcName(), sourceMap.getParentValueTag().getFullName());
                            	}
                            }
                            srcChild();
                        }
                    }
                } else {
                    iterMap.put(nameIter.getNcName(), step.getFullName());

                    if (isLeaf) {
                        if (contQual != null) {
                            // At a leaf, an iterator qualifier is bound to the step's value tag
                            // only for substitution or any fields. For plain fields the binding is
                            // removed, so the destination does not pick up one left by an earlier
                            // field.
                            if (contQual.isIterator()) {
                            	if ( !step.isSubstitution() && !step.isAny() ) {
                            		iterMap.remove(contQual.getNcName());
                            	} else {
                            		iterMap.put(contQual.getNcName(), sourceMap.getValueTag(step).getFullName());
                            	}
                        	}
                        }
                        // intIndex is negative when the path gave no index, which destStep treats
                        // as reading the whole value.
                        destStep(intIndex);
                    } else {
                        sourceMap.map(step, new int[] { intIndex });
                        iterMap.put(nameIter.getNcName(), step.getFullName());
                        srcChild();
                    }
                }
            }

        } else if (indexIter != null) {
            // Check for repeating.
            Object o = sourceMap.getObject(nameIter);
            // An array value means a repeating field, and each item i is visited with the index
            // iterator bound to i. For example, three items give bindings 0, 1 and 2, with one
            // descent or destination write for each.
            if (o instanceof Object[]) {
                int size = ((Object[]) o).length;

                for (int i = 0; i < size; i++) {
                    if (!isLeaf) {
                        boolean hasChildren = sourceMap.map(nameIter, new int[] { i });

                        iterMap.put(indexIter.getNcName(), i);
                        if (hasChildren && (contQual != null)) {
                        	if ( contQual instanceof XmlDataIteratorTag ) {
                        		iterMap.put(contQual.getNcName(), sourceMap.getParentValueTag().getFullName());
                        	}
                        }
                        srcChild();
                    } else {
                        iterMap.put(indexIter.getNcName(), i);
                        // Substitution and any fields bind the qualifier to the item's value tag;
                        // without a qualifier there is nothing to bind.
                        if (contQual != null && (nameIter.isSubstitution() || nameIter.isAny())) {
                            iterMap.put(contQual.getNcName(), sourceMap.getValueTag(nameIter, i).getFullName());
                        } else if (contQual != null) {
                            iterMap.remove(contQual.getNcName());
                        }
                        destStep(i);
                    }
                }
            } else {
                // A non-array value is treated as a single item at index 0, so the index iterator
                // is still bound and the destination still gets one write.
                if (!isLeaf) {
                    boolean hasChildren = sourceMap.map(nameIter, new int[] { 0 });

                    iterMap.put(indexIter.getNcName(), 0);
                    if (hasChildren && (contQual != null)) {
                    	if ( contQual instanceof XmlDataIteratorTag ) {
                    		iterMap.put(contQual.getNcName(), sourceMap.getParentValueTag().getFullName());
                    	}
                    }
                    srcChild();
                } else {
                    iterMap.put(indexIter.getNcName(), new Integer(0));
                    destStep(0);
                }
            }
        } else {
            if (isLeaf) {
                if (contQual != null) {
                    if (contQual.isIterator()) {
                    	if ( !nameIter.isSubstitution() && !nameIter.isAny() ) {
                    		iterMap.remove(contQual.getNcName());
                    	} else {
                    		// Without a fixed index the value tag is read from the field as a
                    		// whole; with one it is read from that item.
                    		if ( intIndex < 0 )
                    			iterMap.put(contQual.getNcName(), sourceMap.getValueTag(nameIter).getFullName());
                    		else
                    			iterMap.put(contQual.getNcName(), sourceMap.getValueTag(nameIter, intIndex).getFullName());
                    	}
                    }
                }
                destStep(intIndex);
            } else {
                Object o = sourceMap.getObject(nameIter);
                if (o instanceof Object[]) {
                    // An inner tag with no index may not choose among several items: more than one
                    // item raises IndexRequired, while a single item or a non-array value passes.
                    if (((Object[]) o).length > 1) {
                        if (intIndex < 0) {
                            throw new XmlDataException.IndexRequired(nameIter.toString());
                        }
                    }
                }

                // mapExisting is used here rather than map, and the descent is skipped when it
                // reports no children, so a missing intermediate field copies nothing.
                boolean hasChildren = sourceMap.mapExisting(nameIter, new int[] { intIndex });
                if (hasChildren && (contQual != null)) {
                	if ( contQual instanceof XmlDataIteratorTag ) {
                		iterMap.put(contQual.getNcName(), sourceMap.getParentValueTag().getFullName());
                	}
                }
                if (hasChildren) {
                    srcChild();
                }
            }
        }
    }

    /**
     * Order matters: the counter must drop back before parent() so the caller's loop resumes at
     * its own depth and map position for the next item or field.
     */
    private void srcChild() {
        sourceIndex++;
        sourceStep();
        sourceIndex--;
        sourceMap.parent();
    }

    /**
     * Handles the destination tag at destIndex; srcItemIndex is the source item chosen by
     * sourceStep and is passed down unchanged to the leaf.
     */
    private void destStep(int srcItemIndex) {
        XmlDataContentTag curTag = destPath[destIndex];
        XmlDataContentTag index = curTag.getIndexIterator();
        int iterIndex = curTag.getIndex();
        XmlDataContentTag nameIter = curTag;

        boolean isNameIter = nameIter instanceof XmlDataIteratorTag;
        boolean isLeaf = (destIndex + 1) == destPath.length;

        // Prepare the indirect qualifier
        XmlDataContentTag contQual = null;
        if (curTag.isSubstitution()) {
            XmlDataSubstitutionTag xdst = (XmlDataSubstitutionTag) curTag;
            contQual = xdst.getIndirectQualifier();
        } else if (curTag.isAny()) {
            XmlDataAnyTag xdat = (XmlDataAnyTag) curTag;
            contQual = xdat.getIndirectQualifier();
        } else if (curTag.isIterator()) {
            XmlDataIteratorTag xdit = (XmlDataIteratorTag) curTag;
            contQual = xdit.getIndirectQualifier();
        }

        if (isLeaf) {
            XmlDataContentTag out = nameIter;

            // An iterator tag in the destination takes its concrete name from the String bound to
            // it during the source walk.
            if (out instanceof XmlDataIteratorTag) {
                String item = (String) iterMap.get(out.getNcName());
                out = (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(item, true);
            }

            // Reads sourcePath at sourceIndex, which still points at the source leaf because
            // destStep runs inside sourceStep's leaf case.
            XmlDataContentTag in = sourcePath[sourceIndex];
            if (in instanceof XmlDataIteratorTag) {
                String item = (String) iterMap.get(in.getNcName());
                in = (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(item, true);
            }

            Object o;
            // A negative item index reads the field as a whole; otherwise only that item is read,
            // so srcItemIndex 2 reads the third item.
            if (srcItemIndex < 0) {
                o = sourceMap.getValue(in);
            } else {
                o = sourceMap.getValue(in, srcItemIndex);
            }

            // A null source value, or a destination field that destMap does not define, ends this
            // write without an error.
            if (o == null) return;
            if (destMap.getDefinedField(out) == null) return;

            // An indexed destination leaf writes at the item number bound to its index iterator;
            // if the iterator is unbound, UndefinedIterator is raised.
            if (index != null) {
                Integer i = (Integer) iterMap.get(index.getNcName());
                if (i == null) {
                    throw new XmlDataException.UndefinedIterator(index.getPathName());
                }

                if (contQual != null) {
                    if (contQual.isIterator()) {
                        // An iterator qualifier is replaced by a tag built from its bound full
                        // name; when that yields null, the value is written without a tag.
                        contQual = (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(
                                (String) iterMap.get(contQual.getNcName()),
                                true);
                    }
                    if (contQual != null) {
                        destMap.setValueAndTag(out, contQual, o, i);
                    } else {
                        destMap.setValue(out, o, i.intValue());
                    }
                } else {
                    destMap.setValue(out, o, i.intValue());
                }
            } else {
                if (contQual != null) {
                    if (contQual.isIterator()) {
                        contQual = (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(
                                (String) iterMap.get(contQual.getNcName()),
                                true);
                    }
                    if (contQual != null) {
                        destMap.setValueAndTag(out, contQual, o);
                    } else {
                        destMap.setValue(out, o);
                    }
                } else {
                    destMap.setValue(out, o);
                }
            }
        } else {
            // An iterated destination name is resolved from iterMap, and any or substitution
            // results are rebuilt with the indirect qualifier attached.
            if (isNameIter) { // expand iterated name
                XmlDataContentTag out = nameIter;
                if (out instanceof XmlDataIteratorTag) {
                    String item = (String) iterMap.get(out.getNcName());
                    out = (XmlDataContentTag) XmlDataTag.createInstanceFromFullName(item, true);
                    if ((out instanceof XmlDataAnyTag) && (contQual != null)) {
                        out = new XmlDataAnyTag(out.getParticleId(), out.getIndex(), (XmlDataElementTag) contQual);
                    } else if ((out instanceof XmlDataSubstitutionTag) && (contQual != null)) {
                        out = new XmlDataSubstitutionTag(
                                new XmlDataElementTag(((XmlDataSubstitutionTag) out).getBaseTag().getNcName(),
                                        out.getXmlNs()), (XmlDataElementTag) contQual);
                    }

                    // Without an index iterator the tag's own index is used; with one, a bound
                    // Integer selects the item and an unbound one calls map with no qualifiers.
                    if (index == null) {
                        destMap.map(out, new int[] { iterIndex });
                        destChild(srcItemIndex);
                    } else {
                        Integer i = (Integer) iterMap.get(index.getNcName());
                        if (i == null) { // Must create a new record (for positional assignment)
                            destMap.map(out);
                        } else {
                            destMap.map(out, new int[] { i.intValue() });
                        }
                        destChild(srcItemIndex);
                    }
                }
            } else { // fixed name
                if (index != null) { // repetition expansion
                    XmlDataContentTag ct = null;
                    if (nameIter instanceof XmlDataAnyTag) {
                        ct = ((XmlDataAnyTag) nameIter).getIndirectQualifier();
                    } else if (nameIter instanceof XmlDataSubstitutionTag) {
                        ct = ((XmlDataSubstitutionTag) nameIter).getIndirectQualifier();
                    }


                    // An iterator qualifier is resolved to an element tag parsed from its bound
                    // path.
                    if (ct instanceof XmlDataIteratorTag) {
                        String x = (String) iterMap.get(ct.getNcName());
                        ct = XmlDataElementTag.createFromPath(x);
                    }

                    // Unlike the iterated-name case, a fixed name with an unbound index iterator
                    // raises UndefinedIterator instead of mapping without qualifiers.
                    Integer i = (Integer) iterMap.get(index.getNcName());
                    if (i == null) {
                        throw new XmlDataException.UndefinedIterator(index.getPathName());
                    }

                    destMap.map(nameIter, ct, new int[] { i.intValue() });
                    destChild(srcItemIndex);
                } else { // not repeating
                    XmlDataContentTag ct = null;
                    if (nameIter instanceof XmlDataAnyTag) {
                        ct = ((XmlDataAnyTag) nameIter).getIndirectQualifier();
                    } else if (nameIter instanceof XmlDataSubstitutionTag) {
                        ct = ((XmlDataSubstitutionTag) nameIter).getIndirectQualifier();
                    }

                    if (ct instanceof XmlDataIteratorTag) {
                        String x = (String) iterMap.get(ct.getNcName());
                        ct = XmlDataElementTag.createFromPath(x);
                    }

                    // An empty qualifier array positions on the field without selecting an item.
                    destMap.map(nameIter, ct, new int[] {});
                    destChild(srcItemIndex);
                }
            }
        }
    }

    /**
     * Mirrors srcChild for the destination: it goes down one tag, then restores the depth before
     * stepping destMap back to the parent.
     */
    private void destChild(int srcItemIndex) {
        destIndex++;
        destStep(srcItemIndex);
        destIndex--;
        destMap.parent();
    }
}
