package com.wm.lang.ns.rsd;

/**
 * Enum for the valid REST types
 */
public enum RESTOperationType {
  
    /**
     * Constant names are the exact strings written and read under operationType, so renaming one
     * breaks decoding of stored data.
     */
    GET,
    PUT,
    POST,
    DELETE,
    PATCH,
    DEFAULT,
	HEAD,
	OPTIONS
}
