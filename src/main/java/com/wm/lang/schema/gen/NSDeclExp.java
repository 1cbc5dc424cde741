package com.wm.lang.schema.gen;


/**
 * A namespace declaration attribute (xmlns, xmlns:p): it was taken in by collectNSDecls and gives
 * no attribute of the element.
 */
class NSDeclExp extends Expression
{
    public void translate(Object definition, CompilerWorkspace workspace)
    {
        // There is nothing to translate here, so only the trace is printed.
        if (workspace.verbose)
        {
            System.out.println("namespace declaration " + definition);
        }
    }
}
