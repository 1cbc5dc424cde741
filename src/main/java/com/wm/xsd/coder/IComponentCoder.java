package com.wm.xsd.coder;

/**
 * Writes one kind of schema component as XSD markup: its start tags, and the end tags written
 * after its children unless the start tags are an empty tag.
 */
public interface IComponentCoder
{
    public ITags createStartTags(Object component, IContext context);

    public ITags createEndTags(Object component, IContext context);
}
