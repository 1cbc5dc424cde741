package com.wm.lang.ns;

/**
 * A node (service or trigger) whose executions can be audited.
 */
public interface AuditableNSNode {

    /**
     * A plain int option, kept apart from the AuditSettings below.
     */
    int getAuditOption();

    void setAuditOption(int option);

    AuditSettings getAuditSettings();

    /** Copies the settings into the node's own settings; returns whether they were taken. */
    boolean setAuditSettings(AuditSettings as);
}
