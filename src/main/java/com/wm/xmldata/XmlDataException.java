package com.wm.xmldata;

/**
 * Root API exception type
 *
 *
 */
public class XmlDataException extends RuntimeException {
    /**
     * All exceptions here are unchecked, so callers are not forced to declare them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * New empty exception
     */
    public XmlDataException() {
        super();
    }

    /**
     * New exception with a specified detail
     * @param detail some text
     */
    public XmlDataException(String detail) {
        super(detail);
    }

    /**
     * Referenced field was not found.
     */
    public static class UnknownField extends XmlDataException {
        private static final long serialVersionUID = 1L;

        public UnknownField(String s) {
            super(s);
        }
    }

    /**
     * Exception conditions caused by indirect field references.
     */
    public static class IndirectItemError extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public IndirectItemError(String s) {
            super(s);
        }
    }

    /**
     * Type selection and resolution conflict encountered.
     */
    public static class ImproperDocumentType extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public ImproperDocumentType(String s) {
            super(s);
        }
    }

    /**
     * Iterator name was not found in current structure.
     */
    public static class UndefinedIterator extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public UndefinedIterator(String s) {
            super(s);
        }
    }

    /**
     * Workspace is READ ONLY.
     */
    public static class ReadOnlyWorkspace extends XmlDataException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Model conflict.
     */
    public static class ModelConflict extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public ModelConflict(String s) {
            super(s);
        }
    }

    /**
     * Cursor is not positioned.
     */
    public static class UnpositionedCursor extends XmlDataException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Duplicate name declarations.
     */
    public static class MemberConflict extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public MemberConflict(String s) {
            super(s);
        }
    }

    /**
     * XML tag and content conflict.
     */
    public static class TagAndContentConflict extends XmlDataException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Tag syntax error.
     */
    public static class TagSyntaxError extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public TagSyntaxError(String s) {
            super(s);
        }
    }

    /**
     * Invalid type.
     */
    public static class UnsupportedType extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public UnsupportedType(String s) {
            super(s);
        }
    }

    /**
     * General format error
     */
    public static class FormatError extends XmlDataException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * General argument error
     */
    public static class ArgumentError extends XmlDataException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Index out of range exception
     */
    public static class IndexOutOfRange extends XmlDataException {
        private static final long serialVersionUID = 1L;
        /**
         * The detail message is only the offending index as text.
         */
        public IndexOutOfRange(int i) {
            super(String.valueOf(i));
        }
    }

    /**
     * An index is required to select an item of a repeating field.
     */
    public static class IndexRequired extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public IndexRequired(String s) {
            // String.valueOf turns a null detail into the text "null".
            super(String.valueOf(s));
        }
        public IndexRequired() {
            super();
        }
    }

    /**
     * Encountered conflicting field names in an XML field hierarchy.
     */
    public static class TagConflict extends XmlDataException {
        private static final long serialVersionUID = 1L;
        public TagConflict(String s) {
            super(s);
        }
    }
}
