package com.wm.lang.schema.conv;

/**
 * Sums up the shape of a schema component (complex or simple content, kind of content model,
 * attributes, child elements, reference) as flags, and combines them with the IDs of the
 * components it stands for into one Integer ID. Components with the same shape and the same
 * parts get the same ID.
 */
public class Profiler
{
    static final int HAS_COMPLEX_TYPE   = 0x001;
    static final int HAS_SIMPLE_TYPE    = 0x002;
    static final int HAS_MODEL          = 0x004;
    static final int MIXED_MODEL        = 0x008;
    static final int ANY_MODEL          = 0x010;
    static final int EMPTY_MODEL        = 0x020;
    static final int OTHER_MODEL        = 0x040;
    static final int HAS_ATTRIBUTES     = 0x080;
    static final int HAS_CHILD_ELEMENTS = 0x100;
    static final int REFERENCE          = 0x200;

    private int _flags;
    /**
     * The nonzero seed makes a leading 0 ID still change the value (31*17+0 = 527). For example,
     * combine(5) gives 532, and createID with HAS_COMPLEX_TYPE then gives 31*532+1 = 16493.
     */
    private int _combined = 17;

    private Profiler()
    {
    }

    public static Profiler create()
    {
        return new Profiler();
    }

    public void setHasComplexType()   { _flags |= HAS_COMPLEX_TYPE; }
    public void setHasSimpleType()    { _flags |= HAS_SIMPLE_TYPE; }
    public void setHasModel()         { _flags |= HAS_MODEL; }
    public void setMixedModelFlag()   { _flags |= MIXED_MODEL; }
    public void setAnyModelFlag()     { _flags |= ANY_MODEL; }
    public void setEmptyModelFlag()   { _flags |= EMPTY_MODEL; }
    /**
     * Clears only the empty-model bit; the other flags are kept.
     */
    public void unsetEmptyModelFlag() { _flags &= ~EMPTY_MODEL; }
    public void setOtherModelFlag()   { _flags |= OTHER_MODEL; }
    public void setHasAttributes()    { _flags |= HAS_ATTRIBUTES; }
    public void setHasChildElements() { _flags |= HAS_CHILD_ELEMENTS; }
    public void setReferenceFlag()    { _flags |= REFERENCE; }

    public boolean getAnyModelFlag()
    {
        return (_flags & ANY_MODEL) != 0;
    }

    /**
     * Folds the ID of a part into this profile; the order of the parts counts. A null ID is
     * folded as 0.
     */
    public void combine(Integer id)
    {
        // Int arithmetic wraps on overflow, so different components can end up with the same ID.
        _combined = 31 * _combined + (id != null ? id.intValue() : 0);
    }

    /**
     * The ID of the flags and the parts combined so far.
     */
    public Integer createID()
    {
        // The flags are added last, so the same parts with different flags give different IDs
        // unless the values wrap.
        return Integer.valueOf(31 * _combined + _flags);
    }
}
