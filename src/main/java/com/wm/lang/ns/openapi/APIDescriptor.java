/*
 * Models an OpenAPI document (version, info, servers, paths, components, extensions) together with
 * maps from keys to the NSName of generated doctypes, services, callback services and REST
 * resources, and converts it to and from IData. getAsData adds these fields to the IData built by
 * the superclass, and setFromData reads them back after the superclass has read its own keys. The
 * raw document text is kept in a SwaggerSource. setFromData fills it from the openApiContent key,
 * and saveOpenAPISource and loadOpenAPISource write it to or read it from a file named "openapi"
 * in a given directory. The add and remove methods create the path, server and extension
 * collections only on first use.
 */
package com.wm.lang.ns.openapi;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.openapi.models.BaseModel;
import com.wm.lang.ns.openapi.models.Components;
import com.wm.lang.ns.openapi.models.Info;
import com.wm.lang.ns.openapi.models.PathItem;
import com.wm.lang.ns.openapi.models.Server;
import com.wm.lang.ns.rsd.BaseRestDescriptor;
import com.wm.lang.ns.rsd.SwaggerSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * {@link APIDescriptor} provides a model of an OpenAPI document, shared by the OpenAPI
 * subtypes (such as the OpenAPI consumer).
 */
public abstract class APIDescriptor extends BaseRestDescriptor {

    /**
     * Key written by getAsData; setFromData reads the same "version" literal, so both must stay
     * equal.
     */
    private static final String VERSION_KEY = "version";

    public static final String UNTITLED_PREFIX = "_untitled";

    public static final String GENERATED_DOCTYPES = "generatedDoctypes";

    public static final String GENERATED_SERVICES = "generatedServices";

    public static final String GENERATED_CALLBACK_SERVICES = "generatedCallbackServices";

    public static final String GENERATED_RESTRESOURCES = "generatedRestResources";

    public static final String UNTITLED_PREFIX_KEY = "untitledPrefix";

    public static final String OPENAPI_CONTENT = "openApiContent";

    public static final String OPENAPI_FILE_NAME = "openapi";

    protected String version;

    protected Info info;

    protected List<Server> servers;

    protected Map<String, PathItem> paths;

    protected Components components;

    protected Map<String, Object> extensions;

    /**
     * The four generated-asset maps are replaced on every setFromData through putGeneratedAssets
     * and written back through getGeneratedAssetAsIData.
     */
    private Map<String, NSName> generatedDoctypes;

    private Map<String, NSName> generatedServices;

    private Map<String, NSName> generatedResources;

    private Map<String, NSName> generatedCallbackServices;

    private String untitledPrefix;

    // The {@link SwaggerSource} instance that holds an OpenAPI document in text.
    private SwaggerSource openAPISource;


    protected APIDescriptor(Namespace nsName, IData values) {
        super(nsName, values);
    }

    @Override
    public IData getAsData() {
        // Starts from the superclass IData so subclass keys follow the base keys; each insertAfter
        // places its key after the previous one, so output order follows the order of these calls.
        IData data          = super.getAsData();
        IDataCursor cursor  = data.getCursor();

        cursor.insertAfter(VERSION_KEY, version);
        // The optional model parts are written only when non-null. The generated-asset entries and
        // the untitled prefix below are written every time.
        if (info != null) {
            cursor.insertAfter("info", info.getAsData());
        }
        if (servers != null) {
            cursor.insertAfter("servers", Server.getServerListAsIData(servers));
        }
        if (paths != null) {
            cursor.insertAfter("paths", PathItem.getPathMapAsIData(paths));
        }
        if (components != null) {
            cursor.insertAfter("components", components.getAsData());
        }
        if (extensions != null) {
            cursor.insertAfter("extensions", BaseModel.getExtensionsMapAsIData(extensions));
        }
        cursor.insertAfter(GENERATED_DOCTYPES, getGeneratedAssetAsIData(generatedDoctypes));
        cursor.insertAfter(GENERATED_SERVICES, getGeneratedAssetAsIData(generatedServices));
        cursor.insertAfter(GENERATED_CALLBACK_SERVICES,
                getGeneratedAssetAsIData(generatedCallbackServices));
        cursor.insertAfter(GENERATED_RESTRESOURCES, getGeneratedAssetAsIData(generatedResources));
        cursor.insertAfter(UNTITLED_PREFIX_KEY, untitledPrefix);

        return data;
    }

    @Override
    public void setFromData(IData iData) {
        // A null input returns before super.setFromData, so neither the base nor this class
        // changes any field.
        if (iData == null) {
            return;
        }
        super.setFromData(iData);
        this.version = IDataUtil.getString(iData.getCursor(), "version");
        // Info is rebuilt every time, even when the "info" key is absent. Servers, paths,
        // components and extensions keep their previous value when their key is missing.
        this.info = new Info(IDataUtil.getIData(iData.getCursor(), "info"));
        // Every lookup takes a fresh cursor from iData. Each optional key is read twice: once to
        // test for presence and once to build the model.
        if (IDataUtil.getIDataArray(iData.getCursor(), "servers") != null) {
            this.servers = Server.buildServerListFromIData(
                    IDataUtil.getIDataArray(iData.getCursor(), "servers"));
        }
        if (IDataUtil.getIData(iData.getCursor(), "paths") != null) {
            this.paths = PathItem.buildParameterMapFromIData(
                    IDataUtil.getIData(iData.getCursor(), "paths"));
        }
        if (IDataUtil.getIData(iData.getCursor(), "components") != null) {
            this.components = new Components(IDataUtil.getIData(iData.getCursor(), "components"));
        }
        if (IDataUtil.getIData(iData.getCursor(), "extensions") != null) {
            this.extensions = BaseModel.buildExtensionsMapFromIData(
                    IDataUtil.getIData(iData.getCursor(), "extensions"));
        }
        // These maps are overwritten on every call, whether or not the keys are present.
        this.generatedDoctypes = putGeneratedAssets(
                IDataUtil.getIDataArray(iData.getCursor(), GENERATED_DOCTYPES));
        this.generatedServices = putGeneratedAssets(
                IDataUtil.getIDataArray(iData.getCursor(), GENERATED_SERVICES));
        this.generatedCallbackServices = putGeneratedAssets(
                IDataUtil.getIDataArray(iData.getCursor(), GENERATED_CALLBACK_SERVICES));
        this.generatedResources = putGeneratedAssets(
                IDataUtil.getIDataArray(iData.getCursor(), GENERATED_RESTRESOURCES));
        this.untitledPrefix = IDataUtil.getNonEmptyString(iData.getCursor(), UNTITLED_PREFIX_KEY);
        // Extract the OpenAPI document of the node, if present
        String string = IDataUtil.getString(iData.getCursor(), OPENAPI_CONTENT);
        // The previous source is kept when the IData carries no document text.
        if (string != null) {
            this.openAPISource = new SwaggerSource(string);
        }
    }

    /**
     * Add a path object to the OpenAPI specification.
     *
     * @param url  the url of the path item.
     * @param path PathItem object associated with a path.
     */
    public void addPath(String url, PathItem path) {
        // LinkedHashMap keeps paths in insertion order. Putting an existing url replaces its
        // PathItem without changing its position.
        if (paths == null) {
            paths = new LinkedHashMap<String, PathItem>();
        }
        paths.put(url, path);
    }

    /**
     * Remove a path object from the OpenAPI specification.
     *
     * @param url URI representation of the path object to be deleted from the OpenAPI
     *            specification.
     */
    public void removePath(String url) {
        // Does nothing while no path has ever been added or set.
        if (paths != null) {
            paths.remove(url);
        }
    }

    /**
     * Add a server object to the OpenApi specification.
     * @param server Server to be added to the OpenAPI specification.
     */
    public void addServer(Server server) {
        // A LinkedList allows duplicates, so adding the same server twice stores it twice.
        if(servers == null) {
            servers = new LinkedList<Server>();
        }
        servers.add(server);
    }

    /**
     * Remove a server object from the OpenAPI specification.
     * @param server Server to be deleted from the OpenAPI specification.
     */
    public void removeServer(Server server) {
        if (servers != null) {
            // List.remove drops only the first element equal to the argument, as judged by
            // Server's equals.
            servers.remove(server);
        }
    }

    /**
     * Add a vendor extension to the OpenApi specification.
     * @param extensionKey Unique key associated with an extension.
     * @param extension Value of the extension.
     */
    public void addExtension(String extensionKey, Object extension) {
        // Insertion order is kept. Reusing a key replaces the earlier value.
        if(extensions == null) {
            extensions = new LinkedHashMap<String, Object>();
        }
        extensions.put(extensionKey, extension);
    }

    /**
     * Remove a vendor extension from the OpenApi specification.
     * @param extensionKey key of the extension to be removed from the OpenApi specification.
     */
    public void removeExtension(String extensionKey) {
        if(extensions != null) {
            extensions.remove(extensionKey);
        }
    }

    /*    GETTER AND SETTERS   */

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public List<Server> getServers() {
        return servers;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }

    public Components getComponents() {
        return components;
    }

    public void setComponents(Components components) {
        this.components = components;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    /**
     * The JSON is produced by BaseModel from the current map, which may be null.
     */
    public String getExtensionsAsJson() throws ServiceException {
        return BaseModel.getExtensionsAsJson(this.extensions);
    }

    public void setExtensions(Map<String, Object> extensions) {
        this.extensions = extensions;
    }

    public Map<String, PathItem> getPaths() {
        // Never returns null. The empty map created here is stored in the field, so a later
        // getAsData writes an empty "paths" entry where it would otherwise write none.
        if (paths == null) {
            paths = new LinkedHashMap<String, PathItem>();
        }
        return paths;
    }

    public void setPaths(Map<String, PathItem> paths) {
        this.paths = paths;
    }

    public Map<String, NSName> getGeneratedDoctypes() {
        return generatedDoctypes;
    }

    public void setGeneratedDoctypes(Map<String, NSName> generatedDoctypes) {
        this.generatedDoctypes = generatedDoctypes;
    }

    public Map<String, NSName> getGeneratedServices() {
        return generatedServices;
    }

    public void setGeneratedServices(Map<String, NSName> generatedServices) {
        this.generatedServices = generatedServices;
    }

    public Map<String, NSName> getGeneratedResources() {
        return generatedResources;
    }

    public void setGeneratedResources(Map<String, NSName> generatedResources) {
        this.generatedResources = generatedResources;
    }

    public Map<String, NSName> getGeneratedCallbackServices() {
        return generatedCallbackServices;
    }

    public void setGeneratedCallbackServices(Map<String, NSName> generatedCallbackServices) {
        this.generatedCallbackServices = generatedCallbackServices;
    }

    public String getUntitledPrefix() {
        return untitledPrefix;
    }

    public void setUntitledPrefix(String untitledPrefix) {
        this.untitledPrefix = untitledPrefix;
    }


   /* END OF GETTER AND SETTERS   */


    public SwaggerSource getOpenAPISource() {
        return this.openAPISource;
    }

    public void saveOpenAPISource(final String dirLoc) throws IOException {
        // Writes only when both the source and its text exist; otherwise no file is created.
        // getBytes uses the platform default charset, and Files.write creates or truncates the
        // file. For dirLoc "/tmp/x" the target is "/tmp/x/openapi".
        if (openAPISource != null && openAPISource.getSource() != null) {
            Files.write(Paths.get(dirLoc + File.separator + OPENAPI_FILE_NAME),
                    openAPISource.getSource().getBytes());
        }
    }

    public void loadOpenAPISource(final String dirLoc) throws IOException {
        // Reads the whole file with the default charset. A missing file raises an IOException, and
        // in that case the current source is left unchanged.
        String openAPIString =
                new String(Files.readAllBytes(Paths.get(dirLoc + File.separator + OPENAPI_FILE_NAME)));
        // Replaces any source that setFromData set earlier.
        this.openAPISource = new SwaggerSource(openAPIString);
    }

}
