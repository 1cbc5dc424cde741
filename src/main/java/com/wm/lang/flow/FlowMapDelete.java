package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.util.Arrays;
import java.util.Collection;

/**
 * FlowElement that contains an instance of <code>MapDelete</code>, and
 * implements the MapIf interface.
 */
public class FlowMapDelete extends FlowElement implements MapIf
{
	/** Key under which we store a FlowMapDelete mapping. */
	public static final String FIELD = "field";
	/**
	 * Dotted path string of the field to delete, serialized under FIELD; setField parses it at
	 * once, but setValues and setFromData store it without parsing.
	 */
	String field;
        /** key for the field attribute */
        public static final String KEY_RULE_FIELD = "field";
        /** Key for the positional delete attribute */
        public static final String KEY_RULE_POSITION = "fieldPosition";
	String position;
        /** source position for field, used as argument to positional delete */
        public static final String POSITION_SOURCE = "source";
	/** target position for field, used as argument to positional delete */
	public static final String POSITION_TARGET = "target";
	
	/**
	 * Built only by init, and only when the field parses; markDelete and deleteMarker do nothing
	 * while it is null.
	 */
	MapDelete mapDelete;
	/**
	 * Cached parse of field; regexSearchCurrent and exactSearchCurrent dereference it, so they
	 * need setField, init or getParsedPath to have run first.
	 */
	MapWmPathInfo mapPath;
	
	/**
	 * Creates a FlowMapDelete. Type set to MAPDELETE.
	 */
	public FlowMapDelete(Values val) {
		super(val);
		type = "MAPDELETE";
	}

	/**
	 * Creates a FlowMapDelete. Type set to MAPDELETE
	 */
	public FlowMapDelete(IData data) {
		super(data);
		type = "MAPDELETE";
	}

	/**
	 * Always throws; delete elements cannot be invoked.
	 */
	public void invoke(FlowState state) {
		throw new RuntimeException("Cannot invoke " + getFlowType() + " elements");
	}
	
	/**
	 * Returns false.
	 */
    public boolean hasNodes()
    {
        return false;
    }

    /**
     * Returns the delete map path as a String
     * @return the delete map path as a String
     */
    public String getField() {
    	return field;
    }
    
    public void setFieldPosition(String position) {
        this.position = position;
    }

    public String getFieldPosition() {
        return position;
    }

    public void setField(String field) {
    	this.field = field;
    	// Parsed eagerly so a bad path fails here, not later in init; field is already assigned
    	// when the exception is thrown.
    	mapPath = MapWmPathInfo.create(field);
    	if (mapPath == null) throw new IllegalArgumentException("Illegal path: " + field);
    }

	public void setField(String name, int type, int dim) {
		setField(WmPathInfo.getPath(name, type, dim));
	}

	public void setField(String[] names, int[] types, int[] dims) {
		setField(WmPathInfo.getPath(names, types, dims));
	}

    public Values getValues()
    {
        Values parData = super.getValues();
        parData.put(FIELD, field);
        if(position!=null)
            parData.put(KEY_RULE_POSITION, position);
        return parData;
    }
    
    public void setValues(Values val) {
        // A null input leaves the element unchanged rather than clearing field and position.
        if (val==null) return;
        super.setValues(val);
        // Stored without parsing, so mapPath and mapDelete from an earlier path stay until init or
        // setField runs again.
        field = val.getString(FIELD);
        position = val.getString(KEY_RULE_POSITION);
    }


    public IData getAsData() {
        IData parData = super.getAsData();
        IDataCursor ic = parData.getCursor();
        if (field!=null)
            IDataUtil.put(ic, FIELD, field);
        if (position!=null)
            IDataUtil.put(ic, KEY_RULE_POSITION, position);
        ic.destroy();
        return parData;
    }

    public void setFromData(IData val) {
        if (val==null) return;
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        field = IDataUtil.getString(ic,FIELD);
        position = IDataUtil.getString(ic, KEY_RULE_POSITION);
        ic.destroy();
    }
    
    public boolean isValid() {
    	// Reparses on every call; a null or unparsable field gives false.
    	return MapWmPathInfo.create(field) != null;
    }

    public void markDelete(IData pipeline) {
    	if (mapDelete != null) {
    		mapDelete.markDelete(pipeline);
    	}
    }
    
    public void deleteMarker(IData pipeline) {
    	if (mapDelete != null) {
    		mapDelete.deleteMarker(pipeline);
    	}
    }		    		    		
	
	
	/**
     * Notifies the FlowElement it should initialize itself.
     * @param source the source NSRecord
     * @param target the NSRecord the delete path is compiled against
     */

    public void init(NSRecord source, NSRecord target) {
    	// An empty or missing field keeps any previous mapPath and mapDelete.
    	if (field == null || field.length() == 0) return;

    	mapPath = MapWmPathInfo.create(field);
		if (mapPath == null) {
			mapDelete = null;
			return;
		}
    	// Must compile against the target record before MapDelete wraps the path.
    	mapPath.compile(target);
    	mapDelete = new MapDelete(mapPath);
    }
    
    public MapWmPathInfo getParsedPath() {
    	// Lazily parses field and caches the result; a null parse result is cached as null, so the
    	// next call parses again.
    	if (mapPath != null) return mapPath;
    	if (field != null) {
    		mapPath = MapWmPathInfo.create(field);
    		return mapPath;
    	}
    	return null;
    }
    
    /**
     * Returns a Values object containing <code>FlowElement</code> data
     * useful in making reports.
     * @return a Values object containing Reportable data.
     */

    public Values getReportable() {
    	Values reportableData = super.getReportable();
        NSRecord root = new NSRecord(null);
        // Builds the field into a scratch record so its report data can come from an NSField even
        // when the path yields none directly.
        NSField pathField = NSRecordWmPathProcessor.create(root, field);
        if(root.getFields() != null && root.getFields().length > 0) {
            Values aField = null; 
            if(pathField != null) {
            	aField = pathField.getReportable();
            } else {
		        aField = root.getFields()[0].getReportable();
            }
            // getParsedPath is dereferenced here without a null check, so a path that
            // NSRecordWmPathProcessor accepts but MapWmPathInfo rejects throws.
            int fieldType = getParsedPath().getTypeInfo()[0];
            // type 4 is a record reference
            if(fieldType == 4) {
            	aField.put("field_type","recref");
        		String refNSName = getParsedPath().getPathItems()[0].getNSName();
            	NSName refName = NSName.create(refNSName);
            	aField.put("ref_name", (refName != null ? refName.getNodeName() : null));
            }
            reportableData.put("field", aField);
        }
        return reportableData;
}
	
	
	public void regexSearchCurrent(String searchString, Collection<Item> list) {
		String fieldName = mapPath.getDataName();
		if (SearchUtil.matches(searchString, fieldName)) {
			list.add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FIELD, mapPath.path)));
		}
	}

	public void exactSearchCurrent(SearchData searchData) {
		String searchPath = searchData.getSearchPath();
		String fieldName = SearchUtil.pathMatcher(mapPath.path, searchPath, searchData.getLoopArrays());

		// When the full search path misses, drop trailing items one at a time; for items a/b/c the
		// tries are a/b, then a, then the empty prefix.
		if (Strings.isEmpty(fieldName)) {
			// retry with ever shorter prefixes of the search path
			MapWmPathInfo mapInfo = MapWmPathInfo.create(searchData.getSearchPath());
			WmPathItem pathItems[] = (mapInfo != null) ? mapInfo.getPathItems() : new WmPathItem[0];
			for (int i = pathItems.length - 1; i >= 0; i--) {
				StringBuilder sb = new StringBuilder();
				WmPathItem[] tempPathItems = Arrays.copyOfRange(pathItems, 0, i);
				// Null path items are skipped so toString is never called on them.
				WmPathItem[] reducedTempPathItems = Arrays.stream(tempPathItems).filter(pathItem -> pathItem != null).toArray(WmPathItem[]::new);
				for (int j = 0; j < reducedTempPathItems.length; j++) {
					sb.append(reducedTempPathItems[j].toString());
				}
				fieldName = SearchUtil.pathMatcher(mapPath.path, sb.toString(), searchData.getLoopArrays());
				// The longest matching prefix wins.
				if (Strings.isEmpty(fieldName) == false)
					break;
			}
		}
		if (Strings.isEmpty(fieldName) == false)
			searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo)FlowPathInfo.current()).createPath(this, FIELD, fieldName)));
	}

}
