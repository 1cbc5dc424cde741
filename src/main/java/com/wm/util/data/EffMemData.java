package com.wm.util.data;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.BasisRuntimeException;
import com.wm.util.Config;

import java.io.Serializable;
import java.util.ConcurrentModificationException;

/**
 * <p>
 * Memory efficient IData implementation. Holds references of keys and values
 * in arrays of a doubly linked chain of nodes instead of wrapping each
 * key/value pair into its own leaf node.
 */
public abstract class EffMemData implements IData, Cloneable, Serializable {

    /**
     * Unsupported cursor BAC.0001.0033
     */
    private static final String UNSUPPORTED_CURSOR = "BAC.0001.0033";

    /**
     * The serial version Unique Identifier of the IData's implementation.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The watt property that sets the default node capacity.
     */
    private static final String NODE_CAPACITY_WATT_PARAM = "watt.core.memoryEfficientIData.nodeCapacity";
    /**
     * Minimum node capacity
     */
    public static final byte MIN_NODE_CAPACITY = 2;// is enforceable

    /**
     * Default node capacity: the watt property, 8 if not set
     */
    static public final byte DEFAULT_NODE_CAPACITY = (byte) Config
            .getIntProperty(8, NODE_CAPACITY_WATT_PARAM);

    /**
     * integer state denoting unpositioned
     */
    private static final int UNPOSITIONED_POINTER = -1;
    // ///////////////////////////////////////////////////////////////////////
    // Attributes
    // ///////////////////////////////////////////////////////////////////////
    /**
     * First Node of the chain
     */
    private Node first;

    /**
     * Last Node of the chain
     */
    private Node last;

    /**
     * Node Capacity
     */
    private byte nodeCapacity;

    /**
     * Cursor checks to see if state is different then expected
     */
    private transient short modCount = 0;

    // ///////////////////////////////////////////////////////////////////////
    // Final methods
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Creates a new, empty instance of the concrete type.
     * 
     * @return EffMemData
     */
    public abstract EffMemData newInstance();

    /**
     * Initializes the <tt>EffMemData</tt> instance.
     */
    public EffMemData(byte nodeCapacity) {
        // Capacities below 2 are raised to 2, so a node split always leaves at least one element
        // on each side.
        if (nodeCapacity < MIN_NODE_CAPACITY) {
            this.nodeCapacity = MIN_NODE_CAPACITY;
        } else {
            this.nodeCapacity = nodeCapacity;
            // Odd capacities are rounded up to the next even value, so a split of a full node
            // moves exactly half; for example 7 becomes 8 and a split leaves 4 and 4.
            if (this.nodeCapacity % 2 == 1) {
                this.nodeCapacity++;
            }
        }
    }

    @Override
    public IDataCursor getCursor() {
        // A new cursor starts unpositioned, with no node and pointer -1, so the first next() or
        // insertAfter() moves it to the start or end of the chain.
        return new Cursor(null);
    }

    @Override
    public IDataSharedCursor getSharedCursor() {
        // The shared cursor wraps a fresh plain cursor and forwards every call to it, adding
        // checks for an unpositioned state.
        return new SharedCursor((Cursor) getCursor());
    }

    @Override
    @Deprecated
    public IDataIndexCursor getIndexCursor() {
        throw new BasisRuntimeException(UNSUPPORTED_CURSOR,
                new String[] { "IDataIndexCursor" });
    }

    @Override
    @Deprecated
    public IDataTreeCursor getTreeCursor() {
        throw new BasisRuntimeException(UNSUPPORTED_CURSOR,
                new String[] { "IDataTreeCursor" });
    }

    @Override
    @Deprecated
    public IDataHashCursor getHashCursor() {
        throw new BasisRuntimeException(UNSUPPORTED_CURSOR,
                new String[] { "IDataHashCursor" });
    }

    // ///////////////////////////////////////////////////////////////////////
    // Inner classes
    // ///////////////////////////////////////////////////////////////////////
    /**
     * A node of the chain holding keys and values.
     * 
     */
    protected final class Node implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Contiguous array of keys
         */
        String[] keys;

        /**
         * Contiguous array of values
         */
        Object[] values;

        /**
         * Next Node in the chain
         */
        Node next;

        /**
         * Previous Node in the chain
         */
        Node previous;

        /**
         * Number of elements in the Node
         */
        int numElements = 0;

        /**
         * A node made this way starts with room for two elements; insertIntoNode grows the arrays
         * one slot at a time as elements are added.
         */
        Node() {
            keys = new String[2];
            values = new Object[2];
        }

        Node(int capacity) {
            keys = new String[capacity];
            values = new Object[capacity];
        }
    }

    @Override
    public Object clone() {
        try {
            // super.clone() copies the first and last references, so both are replaced below with
            // fresh nodes; without that the clone would share nodes with this instance.
            EffMemData clone = (EffMemData) super.clone();
            clone.nodeCapacity = nodeCapacity;
            // The clone starts with a fresh modification count because no cursor on it exists yet.
            clone.modCount = 0;
            if (first != null) {
                int capacity = first.keys.length;
                clone.first = new Node(capacity);
                // Key and value arrays are copied, but the values themselves are shared between
                // the original and the clone.
                System.arraycopy(first.keys, 0, clone.first.keys, 0, capacity);
                System.arraycopy(first.values, 0, clone.first.values, 0,
                        capacity);
                clone.first.numElements = first.numElements;

                Node current = clone.first;
                Node nextCandidate = first.next;

                Node previous = null;
                // The copied nodes are rebuilt in the same order and relinked both ways, so the
                // clone's chain has the same node boundaries as the original.
                while (nextCandidate != null) {
                    previous = current;

                    capacity = nextCandidate.keys.length;
                    Node nextElem = new Node(capacity);
                    System.arraycopy(nextCandidate.keys, 0, nextElem.keys, 0,
                            capacity);
                    System.arraycopy(nextCandidate.values, 0, nextElem.values,
                            0, capacity);
                    nextElem.numElements = nextCandidate.numElements;

                    previous.next = nextElem;
                    nextElem.previous = previous;

                    current = nextElem;
                    nextCandidate = nextCandidate.next;
                }
                // When the chain has a single node, current is still the cloned first node, so
                // last correctly ends up equal to first.
                clone.last = current;
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // This is unreachable as long as the class implements Cloneable.
            return null;
        }
    }

    /**
     * The Cursor implementation class.
     * 
     */
    final class Cursor implements IDataCursor {

        private static final String NULL_KEY = "BAC.0001.0060";

        Node current;
        int ptr;

        Cursor(Node now) {
            init(now, UNPOSITIONED_POINTER);
            // The cursor records the current modification count; any change made through another
            // cursor afterwards makes its next checked call throw ConcurrentModificationException.
            expectedModCount = modCount;
        }

        Cursor(Node now, int ptr) {
            init(now, ptr);
            expectedModCount = modCount;
        }

        Node getElement() {
            return this.current;
        }

        void init(Node n, int p) {
            current = n;
            ptr = p;
        }

        @Override
        public void setErrorMode(int m) {
        }

        @Override
        public DataException getLastError() {
            return null;
        }

        @Override
        public boolean hasMoreErrors() {
            return false;
        }

        /** The modification count this cursor expects */
        short expectedModCount;

        final void checkForModification() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
        }

        final void incrementExpectedModCount() {
            // The shared count is incremented and this cursor's expected count follows it, so only
            // the cursor that made the change stays valid and all others become stale.
            expectedModCount = ++modCount;
        }

        @Override
        public void home() {
            current = null;
            ptr = UNPOSITIONED_POINTER;
        }

        public boolean keyMatch(String k1) {
            String k2 = getKey();
            return k2 != null && k2.equals(k1);
        }

        private boolean keyMatch(String k1, String k2) {
            return k1 != null && k1.equals(k2);
        }

        public int nextPointer(int pointer) {
            pointer = pointer + 1;
            // The step only crosses to the next node after the last filled slot, which relies on
            // every node keeping its elements packed from index 0 with no gaps.
            if (pointer >= current.numElements) {
                // if next node is null return unpositioned, otherwise proceed
                // with it
                if (current.next == null)
                    return UNPOSITIONED_POINTER;
                // current moves to the neighbouring node even though the caller may later restore
                // it; next(), previous() and the keyed searches save and restore the position for
                // that reason.
                current = current.next;
                // empty elements on a node are only allowed at the end
                pointer = 0;
            }
            return pointer;
        }

        public int previousPointer(int pointer) {
            pointer = pointer - 1;
            if (pointer < 0) {
                // if previous node is null return unpositioned, otherwise
                // proceed with it
                if (current.previous == null)
                    return UNPOSITIONED_POINTER;
                // Stepping back lands on the last filled slot of the previous node, which is
                // numElements - 1 because elements are packed at the front of each node.
                current = current.previous;

                // empty elements on a node are only allowed at the end
                pointer = current.numElements - 1;
            }
            return pointer;
        }

        public void addFirst() {
            // The first node of an empty chain is both first and last.
            first = new Node();
            last = first;
        }

        // ///////////////////////////////////////////////////////////////////////
        // IDataCursor interface methods
        // ///////////////////////////////////////////////////////////////////////

        @Override
        public String getKey() {
            checkForModification();
            String k;
            // Any unpositioned or empty state yields a null key instead of an exception; the
            // shared cursor tells these cases apart by testing getElement() first.
            if ((current == null) || (current.keys == null)
                    || (ptr < 0 || current.keys[ptr] == null)) {
                k = null;
            } else {
                k = current.keys[ptr];
            }
            return k;
        }

        @Override
        public Object getValue() {
            checkForModification();
            Object v;
            if ((current == null) || (current.values == null)
                    || (ptr < 0 || current.values[ptr] == null)) {
                v = null;
            } else {
                v = current.values[ptr];
            }
            return v;
        }

        @Override
        public void setKey(String key) {
            // A null key is rejected before the modification check, so a stale cursor given a null
            // key reports the null key rather than the concurrent change.
            if (null == key) {
                throw new BasisRuntimeException(NULL_KEY);
            }
            checkForModification();
            // update the key
            if ((current != null) && (ptr > -1)) {
                current.keys[ptr] = key;
            }
            incrementExpectedModCount();
        }

        @Override
        public void setValue(Object value) {
            checkForModification();
            if ((current != null) && (ptr > -1)) {
                current.values[ptr] = value;
            }
            incrementExpectedModCount();
        }

        @Override
        public boolean delete() {
            checkForModification();
            // if the cursor is not on a node, return false
            if (current == null) {
                return false;
            }

            boolean more = false;

            // remove the element only if it's on a valid position
            if (ptr > UNPOSITIONED_POINTER) {
                // removeFromNode may merge nodes and change both current and ptr, so both are read
                // again below.
                removeFromNode(current);

                // the cursor lost its node during removal
                if (current == null) {
                    incrementExpectedModCount();
                    return false;
                }

                // if the element on the current pointer is on a valid position
                more = ptr < current.numElements;

                // the element on this position still exists
                if (more) {
                    incrementExpectedModCount();
                    return more;
                }
                // traverse to the previous element otherwise

                ptr = previousPointer(ptr); // here it can only be false (tree
                // empty)
                if (ptr == UNPOSITIONED_POINTER) {
                    more = false;
                    first = null;
                    last = null;
                    current = null;
                }
                incrementExpectedModCount();
            }
            return more;
        }

        @Override
        public void insertBefore(String key, Object value) {
            if (null == key) {
                throw new BasisRuntimeException(NULL_KEY);
            }
            checkForModification();
            if (current != null) {
                // When positioned, the element is inserted at ptr and the existing element moves
                // one place to the right, so the new element comes before it.
                insertIntoNode(current, key, value);
            } else {
                // On an unpositioned cursor the new element goes to the very front of the chain;
                // if the chain is empty a first node is created.
                if (!first()) {
                    addFirst();
                    current = first;
                    ptr = 0;
                }
                insertIntoNode(current, key, value);
            }
            incrementExpectedModCount();
        }

        @Override
        public void insertAfter(String key, Object value) {
            if (null == key) {
                throw new BasisRuntimeException(NULL_KEY);
            }
            checkForModification();
            if (current != null) {
                // nextPointer may move current to the next node, and the element is then inserted
                // at index 0 of that node, which is directly after the old position.
                ptr = nextPointer(ptr);
                // if the element on the next position already exists, insert
                // right away before it
                if (ptr == UNPOSITIONED_POINTER)// it is the end
                {
                    // insert at end of node
                    ptr = current.numElements;
                }

                insertIntoNode(current, key, value);
            } else {
                // Cursor points to before any element
                if (!last()) {
                    addFirst();
                    current = last;
                }

                ptr = current.numElements;
                insertIntoNode(current, key, value);
            }
            incrementExpectedModCount();
        }

        @Override
        public IData insertDataBefore(String key) {
            if (null == key) {
                throw new BasisRuntimeException(NULL_KEY);
            }
            checkForModification();

            // The nested record has the same concrete type as this one, created through
            // newInstance().
            IData nd = newInstance();
            insertBefore(key, nd);
            // insertBefore has already bumped the count, so this second bump is harmless but keeps
            // expectedModCount matched to the shared count.
            incrementExpectedModCount();
            return nd;
        }

        @Override
        public IData insertDataAfter(String key) {
            if (null == key) {
                throw new BasisRuntimeException(NULL_KEY);
            }
            checkForModification();
            IData nd = newInstance();
            insertAfter(key, nd);
            incrementExpectedModCount();
            return nd;
        }

        @Override
        public boolean next() {
            checkForModification();

            // An unpositioned cursor moves to the first element, or returns false on an empty
            // chain.
            if (current == null)
                // go to the first element
                return first();

            // store current state to restore it if the end is reached
            Node temp = current;
            int tempPointer = ptr;

            ptr = nextPointer(ptr);

            // if the end is reached with pointer = -1
            if (ptr == UNPOSITIONED_POINTER) {
                // At the end of the chain the cursor stays on the element it was on, so a failed
                // next() leaves the position unchanged.
                current = temp;
                ptr = tempPointer;
                return false;
            }

            return true;
        }

        @Override
        public boolean next(String key) {
            checkForModification();

            if (current == null)
                // go to the first element
                return first(key);

            boolean elementExist = true;

            // store current state to restore it if the end is reached
            Node temp = current;
            int tempPointer = ptr;

            // The search starts from the element after the current one, so a match at the current
            // position is skipped; with no match the position is restored.
            while (elementExist) {
                ptr = nextPointer(ptr);

                // if the end is reached with pointer = -1
                if (ptr == UNPOSITIONED_POINTER) {
                    // restore the original node
                    current = temp;
                    // restore the original pointer
                    ptr = tempPointer;
                    // exit loop and do not move
                    elementExist = false;
                    break;
                }

                String e = current.keys[ptr];

                if (keyMatch(key, e)) {
                    break;
                }
            }

            return elementExist;
        }

        @Override
        public boolean previous() {
            checkForModification();

            // An unpositioned cursor moves to the last element, or returns false on an empty
            // chain.
            if (current == null)
                // go to the last element
                return last();

            // store current state to restore it if the start is reached
            Node temp = current;
            int tempPointer = ptr;

            ptr = previousPointer(ptr);

            // if the start is reached with pointer = -1
            if (ptr == UNPOSITIONED_POINTER) {
                current = temp;
                ptr = tempPointer;
                return false;
            }
            return true;
        }

        @Override
        public boolean previous(String key) {
            checkForModification();

            if (current == null)
                // go to the last element
                return last(key);

            boolean elementExist = true;

            // store current state to restore it if the start is reached
            Node temp = current;
            int tempPointer = ptr;

            // The search walks backwards from the element before the current one; with no match
            // the position is restored.
            while (elementExist) {

                ptr = previousPointer(ptr);
                // if the start is reached with pointer = -1
                if (ptr == UNPOSITIONED_POINTER) {
                    current = temp;
                    ptr = tempPointer;
                    elementExist = false;
                    break;
                }

                String e = current.keys[ptr];

                if (keyMatch(key, e)) {
                    break;
                }
            }

            return elementExist;
        }

        @Override
        public boolean first() {
            checkForModification();

            current = first;
            if (current != null) {
                // empty elements are only allowed at the end of a node
                // thus, if the node is initialized, the first element is at
                // pointer 0
                ptr = 0;
                return true;
            } else {
                ptr = UNPOSITIONED_POINTER;
                return false;
            }
        }

        @Override
        public boolean first(String key) {
            checkForModification();

            // if the chain is empty, return false
            if (first == null) {
                return false;
            }

            // go to the first element
            boolean elementExist = true;

            // store current state to restore it if the end is reached
            Node temp = current;
            int tempPointer = ptr;

            current = first;
            // Starting at -1 makes the first nextPointer call check index 0 of the first node.
            ptr = UNPOSITIONED_POINTER;

            while (elementExist) {
                ptr = nextPointer(ptr);

                // if the end is reached with pointer = -1
                if (ptr == UNPOSITIONED_POINTER) {
                    // restore the original node
                    current = temp;
                    // restore the original pointer
                    ptr = tempPointer;
                    // exit loop and do not move
                    elementExist = false;
                    break;
                }

                String e = current.keys[ptr];

                if (keyMatch(key, e)) {
                    break;
                }
            }

            return elementExist;
        }

        @Override
        public boolean last() {
            checkForModification();

            current = last;
            if (current != null) {
                // empty elements are only allowed at the end of a node
                // thus, if the node is initialized, the last element is at
                // pointer numElements - 1
                ptr = current.numElements - 1;
                return true;
            } else {
                ptr = UNPOSITIONED_POINTER;
                return false;
            }
        }

        @Override
        public boolean last(String key) {
            checkForModification();

            // if the chain is empty, return false
            if (last == null) {
                return false;
            }

            // go to the last element
            boolean elementExist = true;

            // store current state to restore it if the start is reached
            Node temp = current;
            int tempPointer = ptr;

            current = last;
            // start just past the last element
            ptr = last.numElements;

            while (elementExist) {

                // go to the previous element
                ptr = previousPointer(ptr);

                // if the start is reached with pointer = -1
                if (ptr == UNPOSITIONED_POINTER) {
                    // restore the original node
                    current = temp;
                    // restore the original pointer
                    ptr = tempPointer;
                    // exit loop and do not move
                    elementExist = false;
                    break;
                }

                String e = current.keys[ptr];

                if (keyMatch(key, e)) {
                    break;
                }
            }

            return elementExist;
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean hasMoreData() {
            // The check works on copies of the position, so it never moves the cursor.
            Node temp = current;
            int pointer = ptr;
            if (temp == null) {
                return (first != null);
            }

            pointer = pointer + 1;
            // A following node means more data exists, because nodes in the chain are expected to
            // hold at least one element.
            if (pointer >= temp.numElements) {
                // if next node is null return false, otherwise also true
                return (temp.next != null);
            }

            return true;
        }

        @Override
        public IDataCursor getCursorClone() {
            Cursor ret = null;
            // The clone starts at the same node and pointer and takes the current modification
            // count, so it is valid only until another cursor changes the data.
            ret = new Cursor(current, ptr);
            return ret;
        }

        @Override
        public String toString() {
            return "Cursor:" + getKey();
        }

        // ///////////////////////////////////////////////////////////////////////
        // Node handling methods
        // ///////////////////////////////////////////////////////////////////////

        /**
         * Ensure the capacity of a node. When the node's arrays are smaller
         * than numElements, they are re-copied into larger ones.
         * 
         * @param node
         * @param numElements
         */
        private void ensureUpCapacity(Node node, int numElements) {
            // Returns without changes when the arrays already hold numElements entries, so arrays
            // are only replaced when they must grow.
            if (node == null || node.keys != null
                    && node.keys.length >= numElements) {
                return;
            }

            arrayCopyKeys(node, numElements);
            arrayCopyValues(node, numElements);
        }

        /**
         * Ensure the capacity of a node. When the node's arrays are larger
         * than numElements, they are re-copied into smaller ones.
         * 
         * @param node
         * @param numElements
         */
        private void ensureDownCapacity(Node node, int numElements) {
            // Returns without changes when the arrays are no larger than numElements, so arrays
            // are only replaced when they must shrink.
            if (node == null || node.keys != null
                    && node.keys.length <= numElements) {
                return;
            }

            arrayCopyKeys(node, numElements);
            arrayCopyValues(node, numElements);
        }

        /**
         * Copies the node's keys into a new array of the given size.
         * 
         * @param node
         * @param numElements
         */
        private void arrayCopyKeys(Node node, int numElements) {
            String[] keys = new String[numElements];
            // When shrinking, only the first numElements entries are kept, so callers must shrink
            // no lower than the node's element count.
            int numElementsToCopy = Math.min(node.keys.length, numElements);
            System.arraycopy(node.keys, 0, keys, 0, numElementsToCopy);
            node.keys = keys;
        }

        /**
         * Copies the node's values into a new array of the given size.
         * 
         * @param node
         * @param numElements
         */
        private void arrayCopyValues(Node node, int numElements) {
            Object[] values = new Object[numElements];
            int numElementsToCopy = Math.min(node.values.length, numElements);
            System.arraycopy(node.values, 0, values, 0, numElementsToCopy);
            node.values = values;
        }

        /**
         * Inserts a new element into a node at the cursor position. A full
         * node is split in two first.
         * 
         * @param node
         *            the node where to insert
         * @param key
         *            the element's key
         * @param value
         *            the element's value (null accepted)
         */
        private void insertIntoNode(Node node, String key, Object value) {
            // A full node is split first; with capacity 8 the last 4 elements move to a new node
            // that follows it, and the original keeps 4.
            if (node.numElements == nodeCapacity) {
                Node newNode = new Node();

                // determine how many elements to move to the new node
                int elementsToMove = nodeCapacity / 2;
                int startIndex = nodeCapacity - elementsToMove;

                // set the new number of elements for the two nodes
                node.numElements = node.numElements - elementsToMove;
                newNode.numElements = elementsToMove;

                // move elements from startIndex to the new node
                ensureUpCapacity(newNode, newNode.numElements + 1);

                for (int i = 0; i < elementsToMove; i++) {
                    newNode.keys[i] = node.keys[startIndex + i];
                    newNode.values[i] = node.values[startIndex + i];

                    // clean the moved elements from their former place
                    node.keys[startIndex + i] = null;
                    node.values[startIndex + i] = null;
                }
                // The old node's arrays shrink to its new element count, and ensureUpCapacity
                // below grows them again if the insert lands there.
                ensureDownCapacity(node, node.numElements);

                // attach new node to chain
                newNode.next = node.next;
                newNode.previous = node;
                // no back link to set if we split the last node
                if (node.next != null)
                    node.next.previous = newNode;
                node.next = newNode;

                // When the last node is split, the new node becomes the chain's last node.
                if (node == last)// we split the last node
                    last = newNode;

                // adjust the position according to the node in which it got
                // inserted
                if (ptr >= node.numElements) {
                    ptr = ptr - node.numElements;
                    node = newNode;
                }
            }

            ensureUpCapacity(node, node.numElements + 1);
            // shift contents to right
            for (int i = node.numElements; i > ptr; i--) {
                node.keys[i] = node.keys[i - 1];
                node.values[i] = node.values[i - 1];
            }

            node.keys[ptr] = key;
            node.values[ptr] = value;
            node.numElements++;

            // this node was affected
            current = node;
        }

        /**
         * Removes an element from a node.
         * 
         * @param node
         *            the node to process
         */
        private void removeFromNode(Node node) {
            // shift contents to left
            node.numElements = node.numElements - 1;
            // Elements after ptr move one place left over the removed slot, keeping the node
            // packed from index 0.
            for (int i = ptr; i < node.numElements; i++) {
                node.keys[i] = node.keys[i + 1];
                node.values[i] = node.values[i + 1];
            }
            // clear the freed last slot
            node.keys[node.numElements] = null;
            node.values[node.numElements] = null;

            // now determine possible adjacent nodes to merge with
            // if the elements of this node and the next or previous node fit
            // together into the defined capacity, join them and save a node
            if (node.next != null
                    && node.next.numElements + node.numElements <= nodeCapacity) {
                // The node's arrays may have been shrunk to its element count, so they must grow
                // before the next node's elements are copied in.
                ensureUpCapacity(node, node.next.numElements + node.numElements);
                // the next node lies into the defined boundaries adsorb it
                mergeWithNextNode(node);
            }

            // try to see if we can fit these elements into previous node
            else if (node.previous != null
                    && node.previous.numElements + node.numElements <= nodeCapacity) {
                // The previous node's count is read before the merge because the cursor's position
                // moves right by that amount.
                int prevNumElements = node.previous.numElements;
                ensureUpCapacity(node.previous, node.previous.numElements
                        + node.numElements);
                // the previous node lies into the defined boundaries,
                // adsorb this one:
                mergeWithNextNode(node.previous);

                // after this merge, the pointer needs to be updated
                ptr += prevNumElements;
                // This wraps ptr into the next node, though after the merge current is already the
                // merged previous node.
                if (ptr >= nodeCapacity) {
                    ptr %= nodeCapacity;
                    current = current.next;
                }
            }
            // shrink the current node's arrays to its element count
            if (current != null) {
                // The node the cursor ends on has its arrays shrunk to fit its elements; a node
                // left with no elements gets zero-length arrays.
                ensureDownCapacity(current, current.numElements);
            }
        }

        /**
         * Joins the given node with its next one.
         * 
         * @param node
         *            the node where to merge the next one
         */
        private void mergeWithNextNode(Node node) {
            Node next = node.next;
            for (int i = 0; i < next.numElements; i++) {
                // The target node's arrays must already be large enough for both nodes' elements;
                // the callers grow them first.
                node.keys[node.numElements + i] = next.keys[i];
                node.values[node.numElements + i] = next.values[i];
                // clean the merged elements from their former place
                next.keys[i] = null;
                next.values[i] = null;
            }
            node.numElements = node.numElements + next.numElements;

            // no back link to set if the next node was also the last node
            if (next.next != null) {
                next.next.previous = node;
            }

            // The next node is unlinked from the chain; its slots were cleared so it holds no
            // references.
            node.next = next.next;

            // When the absorbed node was the last node, the merged node becomes the chain's last
            // node.
            if (next == last) { // the next node was the last node
                last = node;
            }

            current = node;
        }
    }// end of inner class Cursor

    /**
     * The SharedCursor implementation class.
     * 
     */
    final class SharedCursor implements IDataSharedCursor {

        private static final String NO_KEY = "BAC.0004.0012";
        private static final String NO_VALUE = "BAC.0004.0013";
        private static final String NO_VALUE_REFERENCE = "BAC.0004.0014";
        private static final String UNPOSITIONED_CURSOR = "BAC.0004.0015";
        private EffMemData.Cursor dc;

        SharedCursor(EffMemData.Cursor dc) {
            this.dc = dc;
        }

        // ///////////////////////////////////////////////////////////////////////
        // IDataSharedCursor interface methods
        // ///////////////////////////////////////////////////////////////////////
        @Override
        public void home() throws DataException {
            dc.home();
        }

        @Override
        public String getKey() throws DataException {
            // These methods throw a DataException on an unpositioned cursor where the plain cursor
            // would only return null or do nothing.
            if (dc.getElement() == null) {
                throw new DataException(NO_KEY);
            } else {
                return errorCheck(dc.getKey());
            }
        }

        @Override
        public Object getValue() throws DataException {
            if (dc.getElement() == null) {
                throw new DataException(NO_VALUE);
            } else {
                return errorCheck(dc.getValue());
            }
        }

        @Override
        public Object getValueReference() throws DataException {
            if (dc.getElement() == null) {
                throw new DataException(NO_VALUE_REFERENCE);
            } else {
                return errorCheck(dc.getValue());
            }
        }

        @Override
        public void setKey(String key) throws DataException {
            if (dc.getElement() == null) {
                throw new DataException(UNPOSITIONED_CURSOR);
            } else {
                dc.setKey(key);
            }
        }

        @Override
        public void setValue(Object value) throws DataException {
            if (dc.getElement() == null) {
                throw new DataException(UNPOSITIONED_CURSOR);
            } else {
                dc.setValue(value);
            }
        }

        @Override
        public boolean delete() throws DataException {
            if (dc.getElement() == null) {
                throw new DataException(UNPOSITIONED_CURSOR);
            } else {
                return errorCheck(dc.delete());
            }
        }

        @Override
        public void insertBefore(String key, Object value) throws DataException {
            dc.insertBefore(key, value);
        }

        @Override
        public void insertAfter(String key, Object value) throws DataException {
            dc.insertAfter(key, value);
        }

        @Override
        public IData insertDataBefore(String key) throws DataException {
            return errorCheck(dc.insertDataBefore(key));
        }

        @Override
        public IData insertDataAfter(String key) throws DataException {
            return errorCheck(dc.insertDataAfter(key));
        }

        @Override
        public boolean next() throws DataException {
            return errorCheck(dc.next());
        }

        @Override
        public boolean previous() throws DataException {
            return errorCheck(dc.previous());
        }

        @Override
        public boolean first() throws DataException {
            return errorCheck(dc.first());
        }

        @Override
        public boolean last() throws DataException {
            return errorCheck(dc.last());
        }

        @Override
        public boolean hasMoreData() throws DataException {
            return errorCheck(dc.hasMoreData());
        }

        @Override
        public void destroy() {
            if (dc != null) {
                dc.destroy();
            }
            // After destroy the wrapped cursor is dropped, so any further call on this shared
            // cursor throws a NullPointerException.
            dc = null;
        }

        @Override
        public IDataSharedCursor getCursorClone() throws DataException {
            // The cloned shared cursor wraps its own cloned cursor and does not share position
            // with this one.
            return errorCheck(new SharedCursor((Cursor) dc.getCursorClone()));
        }

        // ///////////////////////////////////////////////////////////////////////
        // Key based positioning methods
        // ///////////////////////////////////////////////////////////////////////

        @Override
        public boolean first(String key) throws DataException {
            return errorCheck(dc.first(key));
        }

        @Override
        public boolean last(String key) throws DataException {
            return errorCheck(dc.last(key));
        }

        @Override
        public boolean next(String key) throws DataException {
            return errorCheck(dc.next(key));
        }

        @Override
        public boolean previous(String key) throws DataException {
            return errorCheck(dc.previous(key));
        }

        // ///////////////////////////////////////////////////////////////////////
        // Transaction methods
        // ///////////////////////////////////////////////////////////////////////

        @Override
        public boolean isTXNSupported() {
            return false;
        }

        @Override
        public ITransaction startTXN() throws TransactionException {
            throw new TransactionException("BAC.0003.0029");
        }

        @Override
        public void txnJoin(ITransaction txn) throws TransactionException {
            throw new TransactionException("BAC.0003.0029");
        }

        @Override
        public void txnAborted() {
            // nothing to do
        }

        @Override
        public void txnCommitted() {
            // nothing to do
        }

        //CHECKSTYLE:OFF
        private boolean errorCheck(boolean ret) {
            // The errorCheck overloads only return their argument unchanged.
            return ret;
        }

        private IDataSharedCursor errorCheck(IDataSharedCursor ret) {
            return ret;
        }

        private IData errorCheck(IData ret) {
            return ret;
        }

        private String errorCheck(String ret) {
            return ret;
        }

        private Object errorCheck(Object ret) {
            return ret;
        }
        //CHECKSTYLE:ON
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        EffMemData effMemData = (EffMemData) o;

        // Equality compares content through IDataUtil.equals and needs both objects to have the
        // same concrete class.
        return IDataUtil.equals(this, effMemData);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Like equals, the hash depends only on the concrete class and not on node identity or
        // capacity, so two equal instances always hash the same.
        result = prime * result + getClass().getName().hashCode();
        return result;
    }
}
