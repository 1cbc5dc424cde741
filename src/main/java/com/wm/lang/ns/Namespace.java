package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A namespace: the tree of interfaces, services, document types, schemas and other nodes, held
 * by packages and addressed by NSName. A server keeps one, a client reaches one through NSQuery,
 * and tools build temporary ones (XmlDataTempNamespace) while they compile schemas.
 */
public abstract class Namespace {

    /** The node of that name, or null. */
    public abstract NSNode getNode(NSName name);

    /**
     * Answers whether the name is taken without the caller having to fetch the node.
     */
    public abstract boolean nodeExists(NSName name);

    /** Stores (or replaces) the node under its name. */
    public abstract void putNode(NSNode node);

    /** Stores the node; unlock releases the caller's lock on it afterwards. */
    public abstract void putNode(NSNode node, boolean unlock);

    /** Creates a new node; fails with NODE_EXISTS when the name is taken. */
    public abstract IData makeNode(NSNode node) throws NSException;

    public abstract void deleteNode(NSNode node) throws NSException;

    public abstract NSPackage getPackage(String name);

    public abstract NSPackage createPackage(String name);

    public abstract NSPackage[] getAllPackages();

    public abstract NSInterface getRootNode();

    public abstract NSInterface createInterface(NSPackage pkg, NSName name);

    /**
     * The service type fixes what kind of service node is built, such as flow, Java or spec.
     */
    public abstract NSService createService(NSPackage pkg, NSName name, NSServiceType serviceType);

    public abstract boolean registerSchema(NSSchema schema) throws NSException;

    public abstract boolean registerRecord(NSRecord record) throws NSException;

    public abstract boolean registerField(NSField field) throws NSException;

    /**
     * Both invoke forms are declared to throw Exception, so callers must handle whatever the
     * invoked service raises.
     */
    public abstract Values invoke(NSService svc, Values input) throws Exception;

    public abstract IData invoke(NSService svc, IData pipeline) throws Exception;
}
