package com.wm.lang.ns.openapi.models;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the Header Object according to the OpenAPI 3.0 
 * Specification. The Header Object follows the structure of the Parameter Object
 * with the following changes:
 *
 *   Name MUST NOT be specified, it is given in the corresponding headers map.
 *   in MUST NOT be specified, it is implicitly in header.
 *   All traits that are affected by the location MUST be applicable to a location of header (for example, style).
 *
 */
public class Header extends ReferenceModel {


	public static final String KEY = "headers";
	private static final String REQUIRED_KEY = "required";
	private static final String DEPRECATED_KEY = "deprecated";
	private static final String STYLE_KEY = "style";
	private static final String EXPLODE_KEY = "explode";

	private Boolean required = null;
	private Boolean deprecated = null;
	private String style = null;
	private Boolean explode = null;
	private Schema schema = null;
	private Map<String, Content> content;
	
	/**
	 * Blank constructor
	 */
	public Header() {
		super();
	}
	/**
	 * Constructor taking an IData
	 */
	public Header(IData iData) {
		this.setFromData(iData);
	}
	
	/**
	 * For doing reverse transformation - converting Header pojo into IData
	 */
	public IData getAsData(){
		IData iData = super.getAsData();
		IDataCursor cursor = iData.getCursor();
		// Null fields are still inserted, so the keys exist even when unset.
		cursor.insertAfter(REQUIRED_KEY, required);
		cursor.insertAfter(DEPRECATED_KEY, deprecated);
		cursor.insertAfter(STYLE_KEY, style);
		cursor.insertAfter(EXPLODE_KEY, explode);
		
		// Schema and content are inserted only when present, unlike the scalar fields above.
		if (schema != null)
			cursor.insertAfter("schema", schema.getAsData());
		if (content != null)
			cursor.insertAfter("content", Content.getContentMapAsIData(content));

		return iData;
	}

	public void setFromData(IData iData) {
		// A null IData leaves every field at its current value instead of clearing it.
		if (iData == null)
			return;
		super.setFromData(iData);
		this.required = IDataUtil.getBoolean(iData.getCursor(), REQUIRED_KEY);
		this.deprecated = IDataUtil.getBoolean(iData.getCursor(), DEPRECATED_KEY);
		this.style = IDataUtil.getString(iData.getCursor(), STYLE_KEY);
		this.explode = IDataUtil.getBoolean(iData.getCursor(), EXPLODE_KEY );
		// The schema is replaced only when present, so an absent key keeps any earlier schema.
		if(IDataUtil.getIData(iData.getCursor(), "schema") != null)
			this.schema = new Schema(IDataUtil.getIData(iData.getCursor(), "schema"));
		// Content is always overwritten, becoming null when the key is absent.
		this.content = Content.buildContentMapFromIData(IDataUtil.getIData(iData.getCursor(), "content"));
	}


	/**
	 * Null input yields an empty IData, not null; a null map value would throw here.
	 */
	public static IData getHeaderMapAsIData(Map<String, Header> headers){
		IData iData = IDataFactory.create();
		IDataCursor cursor = iData.getCursor();
		if(headers != null){
			for(Map.Entry<String, Header> entry : headers.entrySet()){
				cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
			}	
		}
		return iData;
	}
	
	/**
	 * Null input returns null while an empty IData returns an empty map, so callers can tell the
	 * two apart. Every value must be an IData or the cast fails.
	 */
	public static Map<String, Header> buildHeaderMapFromIData(IData iData) {
		if (iData == null)
			return null;
		Map<String, Header> header = new HashMap<String, Header>();
		IDataCursor cursor = iData.getCursor();
		while (cursor.next()) {
			header.put(cursor.getKey(), new Header((IData) cursor.getValue()));
		}
		return header;
	}

	public Boolean getRequired() {
		return required;
	}
	public void setRequired(Boolean required) {
		this.required = required;
	}
	public Boolean getDeprecated() {
		return deprecated;
	}
	public void setDeprecated(Boolean deprecated) {
		this.deprecated = deprecated;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public Boolean getExplode() {
		return explode;
	}
	public void setExplode(Boolean explode) {
		this.explode = explode;
	}
	public Schema getSchema() {
		return schema;
	}
	public void setSchema(Schema schema) {
		this.schema = schema;
	}
	public Map<String, Content> getContent() {
		return content;
	}
	public void setContent(Map<String, Content> content) {
		this.content = content;
	}
}
