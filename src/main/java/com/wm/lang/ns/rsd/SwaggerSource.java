package com.wm.lang.ns.rsd;

/**
 * The text of the Swagger or OpenAPI document a descriptor was generated from, kept so that it can
 * be saved beside the node and shown again.
 */
public class SwaggerSource {

    /**
     * Final: the text is fixed once the object is built.
     */
    private final String source;

    public SwaggerSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        // Returns the text itself, which is null when built with null.
        return source;
    }
}
