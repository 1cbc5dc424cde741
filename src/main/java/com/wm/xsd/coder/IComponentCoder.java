package com.wm.xsd.coder;

/**
 * Marks a writer of one kind of schema component as XSD markup: its start tags
 * (createStartTags), and the end tags written after its children unless the start tags are an
 * empty tag (createEndTags).
 */
public interface IComponentCoder
{
}
