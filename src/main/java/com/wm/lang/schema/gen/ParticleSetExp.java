package com.wm.lang.schema.gen;

import com.wm.lang.schema.Model;
import com.wm.lang.xml.ContentParticle;

/**
 * A particle set becomes a sequence (",") or choice ("|") model with the set's occurrence;
 * DTDCompiler then adds the models of its children. A null child model (#PCDATA) is not added.
 */
class ParticleSetExp extends Expression
{
    /**
     * Content particle type that means a choice; any other type becomes a sequence.
     */
    static final int CHOICE = 2;

    /**
     * Model kinds, a numbering apart from the particle types: MODEL_SEQUENCE and CHOICE are both 2
     * yet mean different things.
     */
    static final int MODEL_SEQUENCE = 2;
    static final int MODEL_CHOICE = 3;

    public void translate(Object definition, CompilerWorkspace workspace)
    {
        ContentParticle cp = (ContentParticle) definition;
        Model model = Model.create(cp.getType() == CHOICE ? MODEL_CHOICE : MODEL_SEQUENCE);
        model.setOccurrence(cp.getMinOccurs(), cp.getMaxOccurs());
        workspace.model = model;
    }
}
