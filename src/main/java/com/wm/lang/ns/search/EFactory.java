package com.wm.lang.ns.search;

import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.Collection;

/**
 * Factory class to create the node of path item for NS search.
 *
 */
class EFactory {

    /**
     * private constructor
     */
    private EFactory () {
    }

    /**
     * Create and return path node from given path string
     *
     * @param path Path item string
     * @param loopPaths Array field names of document values for dimension check
     * @return Path node
     */
    public static E create(String path, Collection<String> loopPaths) {
        // Items are walked last to first, and each new node is linked in front of the head, so the
        // result starts at the first path item.
        E root = null;
        E current = null;

        final WmPathItem[] wmPathItems = WmPathInfo.parsePath(path);

        for (int index=wmPathItems.length-1; index >= 0; --index) {
            final WmPathItem wmPathItem = wmPathItems[index];
            final String name = wmPathItem.getName();
            boolean isReduceDim = false;
            if (loopPaths != null && !loopPaths.isEmpty()) {
                isReduceDim = SearchUtil.reduceDimension(wmPathItems, loopPaths, index);
            }

            final String nsName = wmPathItem.getNSName();
            final Integer arrayIndex = wmPathItem.getArrayIndex();
            final String varArrayIndex = wmPathItem.getVarArrayIndex();
            int dim = wmPathItem.getNodeDimension();
            // One dimension is dropped when SearchUtil reports that this item lies inside a loop
            // over one of the loop paths.
            if (isReduceDim) {
                dim = dim - 1;
            }
            final int type = wmPathItem.getType();

            switch (type) {
                case 1:
                case 2:
                case 3:
                    // An array index of -1 gives a plain node.
                    if (arrayIndex.intValue() != -1) {
                        if (varArrayIndex != null) {
                            current = new EArray(name, type, dim, wmPathItem);
                        } else {
                            current = new EArray(name, type, dim, wmPathItem);
                        }
                    } else {
                        current = new E(name, type, dim, wmPathItem);
                    }
                    break;
                case 4:
                    // The display string loses its first character, and the node name becomes the
                    // NS name.
                    current = new EReference(nsName, type, dim, wmPathItem.getDisplayString().substring(1), wmPathItem);
                    break;
                default:
                    // Not handled
                    continue;
            }

            // Build up the node heirarchy.
            if (root == null) {
                root = current;
            } else {
                // An item of any type other than 1 to 4 is skipped above and never reaches this
                // point.
                current.setNext(root);
                root = current;
            }
        }

        return root;
    }
}
