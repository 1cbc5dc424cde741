package com.wm.lang.schema.gen;

import com.wm.lang.schema.Model;
import com.wm.lang.xml.ContentParticleName;
import com.wm.util.QName;

/**
 * A name in a content model becomes an element particle with the name's occurrence, and the
 * element is noted as one that needs a definition. #PCDATA gives no particle (null model): it
 * makes its set mixed.
 */
class ParticleNameExp extends Expression
{
    public void translate(Object definition, CompilerWorkspace workspace)
    {
        ContentParticleName cp = (ContentParticleName) definition;
        // #PCDATA clears the model, so a set holding only text leaves no model behind.
        if (PCDATA.equals(cp.getName().toString()))
        {
            workspace.model = null;
            return;
        }
        QName name = computeQName(cp.getNSPrefix(), cp.getLocalName(), workspace);
        Model model = Model.create(name);
        model.setOccurrence(cp.getMinOccurs(), cp.getMaxOccurs());
        // Already defined names are not queued; ElementDefExp removes the others once their
        // definition comes.
        if (!workspace.elementsDefined.contains(name))
        {
            workspace.elementsToBeDefined.add(name);
        }
        // Kept once each and in first-seen order, since each name becomes one element reference.
        if (!workspace.particleNames.contains(name))
        {
            workspace.particleNames.addElement(name);
        }
        workspace.model = model;
    }
}
