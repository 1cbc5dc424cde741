/*
 * Renders one named template value into a Reporter's output. processArg turns argument words into
 * the fields: lookup name, array index, null and empty substitutes, an encoding code, and decimal
 * shift and show counts. eval looks the name up in the Reporter, falling back to the current loop
 * item. It handles absent values and can mask error text, then dispatches on strings, arrays or
 * plain objects. Each path ends in getEncoded, which applies the substitutes, then the chosen
 * encoder or the legacy helpers, then decimal formatting, and the result is appended to the
 * Reporter.
 */
package com.wm.util.template;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.token.EntityTable;
import com.wm.net.EncodeURL;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncoderProxy;
import com.wm.util.ITemplateEncoder;
import com.wm.util.JournalLogger;
import com.wm.util.coder.Codable;
import com.wm.util.xform.DateTimeDT;

import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class ValueToken extends EmptyToken {

    /**
     * Encoding codes are stored in wmEncoding, set by processArg and switched on in getEncoded;
     * each code is also the position of its name in ENCODING_NAME.
     */
    public static final int NONE = 0;
    public static final int URL_ENCODE = 1;
    public static final int URL_DECODE = 2;
    public static final int BASE64_ENCODE = 3;
    public static final int BASE64_DECODE = 4;
    public static final int XML_ENCODE = 5;
    public static final int XML_ATTR_ENCODE = 8;
    public static final int XML_DECODE = 6;
    public static final int HTML_DECODE = 7;
    public static final int B64UTF8_ENCODE = 9;
    public static final int B64UTF8_DECODE = 10;
    public static final int UNICODE_ENCODE = 11;
    public static final int CODE_ENCODE = 12;  //encode Chars '\\','\'' and '"'
    public static final int LOCALIZE_ENCODE  = 13;;
    public static final int HTML_ATTR_ENCODE = 14;
    public static final int HTML_ENCODE = 15;
    public static final int JAVASCRIPT_ENCODE = 16;
    public static final int HTML_CODE_ENCODE = 17;
    public static final int HTML_ALL_ENCODE = 18;
    public static final int CSS_ENCODE = 19;
    public static final int XPATH_ENCODE = 20;
    public static final int LDAP_QUERY_ENCODE = 21;
    public static final int LDAP_DN_ENCODE = 22;
    public static final int HTML_JAVASCRIPT_ENCODE = 23;
    public static final int URL_JAVASCRIPT_ENCODE = 24;
    public static final int DOUBLE_JAVASCRIPT_ENCODE = 25;
    public static final int FILTER_NEWLINE_CHARS = 26;
    public static final int HTML_CODE_ENCODE_V2 = 27;
    //Property to check security Url redirection
    public static final String WATT_CORE_TEMPLATE_ENABLESECUREURLREDIRECTION = "watt.core.template.enableSecureUrlRedirection";
    //Property to enable/disable legacy encoder
    public static final String WATT_CORE_TEMPLATE_USE_LEGACY_ENCODER = "watt.core.template.useLegacyEncoder";
    /**
     * Key passed to EncoderProxy to fetch the non-legacy encoder used by getEncoded.
     */
    public static final String ENCODER_DEFAULT = "esapi";
    //Property to suppress error messages mentioning exceptions or package names
    public static final String WATT_CORE_TEMPLATE_DISABLEEXCEPTIONMSG = "watt.core.template.disableExceptionMsg";

    /**
     * Indexed by the encoding code, so an encode and decode pair share one name; for example, code
     * 3 and code 4 both map to "b64".
     */
    public static final String[] ENCODING_NAME = {"none" , "url" , "url" ,
            "b64" , "b64" , "xml" , "xml" , "html" , "xmlattr" , "b64utf8" , "b64utf8" , "unicode" ,
    "code" , "localize" , "htmlattr"  , "html" , "javascript" , "htmlcode" , "htmlall",
    "css" , "xpath" , "ldap_query" , "ldap_dn" , "html_javascript" , "url_javascript" , "double_javascript" , "filter_newline_chars" , "htmlcode_v2"};

    /**
     * Array element to render; -1 means use the Reporter's current INDEX instead.
     */
    int index;
    String name;
    String nullval;
    String emptyval;
    int wmEncoding;
    /**
     * Power of ten the numeric value is multiplied by before formatting; zero means no shift.
     */
    int decShift;
    /**
     * Digits kept after the decimal point when positive; when negative, digits are cut from before
     * the point, and zero keeps the integer part only.
     */
    int decShow;

    /**
     * Passes the raw argument text to the superclass; the fields keep their Java defaults unless
     * init or processArg set them.
     */
    public ValueToken(String args) { super(args); }

    /**
     * Builds a fully configured token directly, with no argument parsing.
     */
    public ValueToken(String name, int index, String nullval, String emptyval, int wmEncoding, int decShift, int decShow) {
        this.name = name;
        this.index = index;
        this.nullval = nullval;
        this.emptyval = emptyval;
        this.wmEncoding = wmEncoding;
        this.decShift = decShift;
        this.decShow = decShow;
    }

    /**
     * Resets the parse state; wmEncoding -1 matches no case in getEncoded, so an unconfigured
     * token gets the default HTML filtering there.
     */
    public void init() {
        super.init();
        index = -1;
        nullval = null;
        emptyval = null;
        wmEncoding = -1;
    }


    /**
     * Each word not consumed by the superclass sets one field, and the method always reports the
     * word as consumed, so an unrecognised word becomes the lookup name.
     */
    public boolean processArg(String value, int index) {
        if (super.processArg(value,this.index))
            return true;

        if (value.equals("none")) {
            wmEncoding = 0;
        }
        else if (value.equals("-urlencode")) {
            wmEncoding = URL_ENCODE;
        }
        else if (value.equals("-u")) {
            wmEncoding = UNICODE_ENCODE;
        }
        else if (value.equals("-code")) {
            wmEncoding = CODE_ENCODE;
        }
        else if (value.equals("-localize")) {
            wmEncoding = LOCALIZE_ENCODE;
        }
        else if (value.equals("-htmlcode")) {
            wmEncoding = HTML_CODE_ENCODE;
        } 
        else if (value.equals("-htmlall")) {
            wmEncoding = HTML_ALL_ENCODE;

        }

        else if (value.startsWith("encode(") && value.endsWith(")")) {
            // Strips "encode(" and ")"; an unknown code inside leaves wmEncoding as it was.
            String code = value.substring(7, value.length()-1);
            if (code.equals("b64"))
                wmEncoding = BASE64_ENCODE;
            else if (code.equals("b64utf8"))
                wmEncoding = B64UTF8_ENCODE;
            else if (code.equals("url"))
                wmEncoding = URL_ENCODE;
            else if (code.equals("xmlattr"))
                wmEncoding = XML_ATTR_ENCODE;
            else if (code.equals("htmlattr"))
                wmEncoding = HTML_ATTR_ENCODE;
            else if (code.equals("xml"))
                wmEncoding = XML_ENCODE;
            else if (code.equals("code"))
                wmEncoding = CODE_ENCODE;
            else if (code.equals("html"))
                wmEncoding = HTML_ENCODE;
            else if (code.equals("javascript"))
                wmEncoding = JAVASCRIPT_ENCODE;
            else if (code.equals("htmlcode"))
                wmEncoding = HTML_CODE_ENCODE;
            else if (code.equals("htmlcode_v2"))
                wmEncoding = HTML_CODE_ENCODE_V2;
            else if (code.equals("htmlall"))
                wmEncoding = HTML_ALL_ENCODE;
            else if (code.equals("css"))
                wmEncoding = CSS_ENCODE;
            else if (code.equals("xpath"))
                wmEncoding = XPATH_ENCODE;
            else if (code.equals("ldap_query"))
                wmEncoding = LDAP_QUERY_ENCODE;
            else if (code.equals("ldap_dn"))
                wmEncoding = LDAP_DN_ENCODE;
            else if (code.equals("html_javascript"))
                wmEncoding = HTML_JAVASCRIPT_ENCODE;
            else if (code.equals("url_javascript"))
                wmEncoding = URL_JAVASCRIPT_ENCODE;
            else if (code.equals("double_javascript"))
                wmEncoding = DOUBLE_JAVASCRIPT_ENCODE;
            else if (code.equals("filter_newline_chars"))
                wmEncoding = FILTER_NEWLINE_CHARS;
            else if (code.equals("none"))
                wmEncoding = NONE;
        }

        else if (value.startsWith("decode(") && value.endsWith(")")) {
            // Only five decoders are named here; any other code leaves wmEncoding unchanged.
            String code = value.substring(7, value.length()-1);
            if (code.equals("b64"))
                wmEncoding = BASE64_DECODE;
            else if (code.equals("b64utf8"))
                wmEncoding = B64UTF8_DECODE;
            else if (code.equals("url"))
                wmEncoding = URL_DECODE;
            else if (code.equals("xml"))
                wmEncoding = XML_DECODE;
            else if (code.equals("html"))
                wmEncoding = HTML_DECODE;
        }

        else if (value.startsWith("decimal(") && value.endsWith(")")) {
            // Expects exactly two comma-separated integers, e.g. "decimal(2,1)" gives shift 2 and
            // show 1; any other count is ignored.
            String args = value.substring(8, value.length()-1);
            StringTokenizer st = new StringTokenizer(args, ",");
            try {
                if (st.countTokens() == 2) {
                    decShift = Integer.parseInt(st.nextToken());
                    decShow = Integer.parseInt(st.nextToken());
                }
            }
            catch (Exception e) {
            }
        }
        else if (value.indexOf("null=") == 0 && value.length() > 5) {
            nullval = value.substring(5);
        }
        else if (value.indexOf("empty=") == 0 && value.length() > 6) {
            emptyval = value.substring(6);
            // The empty substitute doubles as the null substitute unless one was set earlier; a
            // later "null=" still overrides it because it assigns unconditionally.
            if (nullval == null)
                nullval = emptyval;
        }
        else if (value.indexOf("index=") == 0 && value.length() > 6) {
            // Not guarded, so a non-numeric index throws NumberFormatException out of this method.
            this.index = Integer.parseInt(value.substring(6));
        }
        else
            name = value;

        return true;
    }

    public void eval(Reporter r)   {
        eval(r,null);
    }

    /**
     * Resolves the value and appends nothing when there is no name or the value is absent with no
     * substitute.
     */
    public void eval(Reporter r, String encoding)   {
        Object o = null;
        if (name == null) {
            if(JournalLogger.isLogEnabledDebugPlus(6, 11, 72)) {
                JournalLogger.logDebugPlus(6,11,72,r.key);
            }
            return;
        }
        else
            o = r.get(name);

        //if the object is not found and looping through Lists, try to get it from an emulatedTable
        if (o == null && r.currentCodable != null) {
            // Inside a loop over a Codable, names missing from the Reporter are read from the
            // current item.
            o = ValuesEmulator.get(r.currentCodable, name);
        }

        if (o == null) {
            // The special names $date, $host and $lastmod apply only when no value with that name
            // was found.
            if (name.equals("$date"))
                r.appendDate();
            else if (name.equals("$host"))
                r.appendHost();
            else if (name.equals("$lastmod"))
                r.appendLastMod();
            else if (nullval != null)
                r.append(nullval);
        }
        else {
            //Change the error message to disable lower level exceptions out
            if(Config.getBooleanProperty(false,WATT_CORE_TEMPLATE_DISABLEEXCEPTIONMSG)
                && o instanceof String
                && (name.equalsIgnoreCase("message")
                    || name.equalsIgnoreCase("error")
                    || name.equalsIgnoreCase("errorMessage")
                    || name.equalsIgnoreCase("localizedMessage"))){

                // The filter only applies when the disable-exception-message property is on, the
                // value is a String, and the name is one of the four message names.
                String customMsg = "Server failed to process your request. Check error logs for more details";

                String unfilteredMsg = (String)o;

                //Look for exception words, package names or access failures after the first character.
                int expIndex = unfilteredMsg.toLowerCase().indexOf("exception");
                int comIndex = unfilteredMsg.toLowerCase().indexOf("com.");
                int javaIndex = unfilteredMsg.toLowerCase().indexOf("java.");
                int javaxIndex = unfilteredMsg.toLowerCase().indexOf("javax.");
                int wmIndex = unfilteredMsg.toLowerCase().indexOf("wm.");
                int fileAccessIndex = unfilteredMsg.toLowerCase().indexOf("access is denied");

                //If no filter word found in the message, display the unfiltered text.
                if(!(expIndex > 0 || comIndex > 0 || javaIndex > 0 || javaxIndex > 0 || wmIndex > 0 || fileAccessIndex > 0))
                    customMsg = (String)o;

                o = customMsg;
            }
            // Passes the possibly masked value on to the type dispatch.
            eval(r, o, encoding);
        }
    }

    public void eval(Reporter r,  Object o, String encoding)   {
        if (o instanceof String[])
            evalStringArray(r, (String[])o, encoding);
        else if (o instanceof Object[])
            evalObjectArray(r, (Object[])o, encoding);
        else
            evalObject(r, o, encoding);
    }

    /**
     * Guards redirect targets before encoding; the check is on by default because the property
     * falls back to "true".
     */
    public void evalObject(Reporter r,  Object o, String encoding)   {
        String out = "";
        String tempname = "";
        String tempobj = "";

        //Send absolute or script URLs for url/returnurl values to the error page
        String enableSecuredUrlRedirection = Config.getProperty("true", WATT_CORE_TEMPLATE_ENABLESECUREURLREDIRECTION);
        if (enableSecuredUrlRedirection.equalsIgnoreCase("true")) {
            if (name != null)
                tempname = name.toLowerCase();
            if (o != null)
                tempobj = o.toString().toLowerCase();

            if (tempname != null && (tempname.equalsIgnoreCase("url") || tempname.equalsIgnoreCase("returnurl"))) {
                if (tempobj != null
                    && (tempobj.startsWith("http:")
                        || tempobj.startsWith("//")
                        || tempobj.startsWith("https:")
                        || tempobj.startsWith("www.")
                        || tempobj.startsWith("javascript"))) {
                    out = "error.dsp?data=" + (String)o;
                    o = out;
                }
                else if (o != null && o.toString().startsWith("ValidConstToken")) {
                    // Values marked with the ValidConstToken prefix pass through with the marker
                    // removed and no redirect rewriting.
                    tempobj = o.toString().replaceFirst("ValidConstToken", "");
                    o = tempobj;
                }
            }
        }

        // The rewritten value is still encoded, so the error-page URL gets the token's encoding
        // too.
        r.append(getEncoded(o, encoding));

    }
    public void evalString(Reporter r,  String s, String encoding)   {
        r.append(getEncoded(s, encoding));
    }

    public void evalStringArray(Reporter r,  String[] ary, String encoding)   {
        // An explicit index wins; with index -1 the Reporter's loop position is used, and an
        // out-of-range position appends nothing.
        if (index >= 0 && index < ary.length)
            evalString(r, ary[index], encoding);
        else if (index == -1 && r.INDEX >= 0 && r.INDEX < ary.length)
            evalString(r, ary[r.INDEX], encoding);
    }

    public void evalObjectArray(Reporter r,  Object[] ary, String encoding)   {
        // Same selection as for String arrays, but null elements are skipped and others are
        // rendered through toString.
        if (index >= 0 && index < ary.length && ary[index] != null)
            evalString(r, ary[index].toString(), encoding);
        else if (index == -1 && r.INDEX >= 0 && r.INDEX < ary.length && ary[r.INDEX] != null)
            evalString(r, ary[r.INDEX].toString(), encoding);
    }

    public String getEncoded(Object obj, String encoding) {
        // Without a locale, LOCALIZE_ENCODE formats dates with the JVM default locale.
        return getEncoded(obj, encoding, null);
    }

    public String getEncoded(Object obj, String encoding, Locale locale) {

        // The legacy property is read on every call, so changing it takes effect without
        // rebuilding tokens.
        boolean legacyImpl = Config.getBooleanProperty(false, WATT_CORE_TEMPLATE_USE_LEGACY_ENCODER);

        //Get the default encoder instance.
        ITemplateEncoder encoder = EncoderProxy.getInstance().getEncoder(ENCODER_DEFAULT);

        //If encoder is null, use legacy EncUtil as default
        if(encoder == null && !legacyImpl)
        {
            JournalLogger.logError(23,
                   72,
                   new Object[] { ENCODER_DEFAULT });
            // Falls back to the legacy helpers rather than failing when no encoder is registered.
            legacyImpl = true;
        }
        String val = null;
        if (obj !=null){
        if (obj instanceof String)
            val = (String)obj;
        else
            val = obj.toString();
        }

        // A null value becomes "" so that every case below has a string to work on.
        String myVal = "";
        if(val!=null){
        myVal = val;
        }
        //if obj is null or empty string, assign emptyval
        if(emptyval != null && myVal.trim().length() == 0)
            myVal=emptyval;
        //if obj is null, assign nullval
        else if (nullval != null && val == null)
            myVal = nullval;

        switch (wmEncoding) {
        case NONE:
            break;
        case URL_ENCODE:
            //Both paths use the legacy URL encoder.
            if(!legacyImpl) {
                myVal = EncodeURL.encode(myVal);
            }
            else
                myVal = EncodeURL.encode(myVal);
            break;
        case URL_DECODE:
            myVal = EncodeURL.decode(myVal);
            break;
        case BASE64_ENCODE:
            myVal = Base64.encode(myVal);
            break;
        case BASE64_DECODE:
            myVal = Base64.decode(myVal);
            break;
        case XML_ENCODE:
            if(!legacyImpl)
                myVal = encoder.encodeForXML(myVal);
            else
                myVal = EntityTable.getXmlString(myVal, false);
            break;
        case XML_ATTR_ENCODE:
            if(!legacyImpl)
                myVal = encoder.encodeForXMLAttribute(myVal);
            else
                myVal = EntityTable.getXmlString(myVal, true);
            break;
        case B64UTF8_ENCODE:
            myVal = Base64.encodeUTF8(myVal);
            break;
        case B64UTF8_DECODE:
            myVal = Base64.decodeUTF8(myVal);
            break;
        case UNICODE_ENCODE:
            myVal = EncUtil.encodeUnicode(myVal);
            break;
        case CODE_ENCODE:
            {
                // Backslash-escapes backslash and both quote characters, e.g. say "hi" becomes say
                // \"hi\"; the builder is sized for the case where every character is escaped.
                char[] buffer = myVal.toCharArray();
                int len = buffer.length;
                StringBuilder sb = new StringBuilder(len * 2);
                for (int i = 0; i < len; i++) {
                    switch (buffer[i]) {
                    case '\\':
                    case '\'':
                    case '"':
                        sb.append('\\');
                        break;
                    default:
                        break;
                    }


                    sb.append(buffer[i]);
                }

                myVal=sb.toString();
                break;
            }
        case LOCALIZE_ENCODE:
            // Formats the original object, not myVal, so for a non-null value the empty substitute
            // is replaced by the object's display text.
            if (obj != null)
                myVal = displayObject(obj, locale);
            break;

        case HTML_ATTR_ENCODE:
            {

                if(!legacyImpl)
                    myVal = encoder.encodeForHTMLAttribute(myVal);
                else
                {

                    // Legacy attribute encoding applies XML attribute entities first and then
                    // backslash-escapes the same three characters as CODE_ENCODE on that result.
                    myVal = EntityTable.getXmlString(myVal, true);
                    char[] buffer = myVal.toCharArray();
                    int len = buffer.length;
                    StringBuilder sb = new StringBuilder(len * 2);
                    for (int i = 0; i < len; i++) {
                        switch (buffer[i]) {
                        case '\\':
                        case '\'':
                        case '"':
                            sb.append('\\');
                            break;
                        default:
                            break;
                        }


                        sb.append(buffer[i]);
                    }

                    myVal = sb.toString();
                }
                break;
            }

        case HTML_ENCODE:
            if(!legacyImpl) {
                myVal = encoder.encodeForHTML(myVal);
            }
            else
                myVal = EncUtil.filterHTML(myVal);
            break;
        case JAVASCRIPT_ENCODE:
            myVal = EncUtil.filterForJavaScript(myVal);
            break;
        case HTML_CODE_ENCODE:
            //Use Code Encoding followed by  HTML Encoding
            {
                // Escapes backslash and single quote only, leaving double quotes to the HTML
                // filter that runs afterwards.
                char[] buffer = myVal.toCharArray();

                int len = buffer.length;
                StringBuilder sb = new StringBuilder(len * 2);
                for (int i = 0; i < len; i++) {
                    switch (buffer[i]) {
                    case '\\':
                    case '\'':
                        sb.append('\\');
                        break;
                    default:
                        break;
                    }

                    sb.append(buffer[i]);
                }

                myVal=sb.toString();
                myVal = EncUtil.filterHTML(myVal);
                break;
            }
        case HTML_ALL_ENCODE:
            myVal = EncUtil.filterAllHTMLSpecialChars( myVal);
            break;
        case CSS_ENCODE:
            myVal = encoder.encodeForCSS(myVal);
            break;
        case XPATH_ENCODE:
            myVal = encoder.encodeForXPath(myVal);
            break;
        case LDAP_QUERY_ENCODE:
            myVal = encoder.encodeForLDAP(myVal);
            break;
        case LDAP_DN_ENCODE:
            myVal = encoder.encodeForDN(myVal);
            break;
        case HTML_JAVASCRIPT_ENCODE:
            if(!legacyImpl) {
                String htmlVal = encoder.encodeForHTML(myVal);
                myVal = EncUtil.filterForJavaScript(htmlVal);
            }
            else {
                // The legacy path applies only the HTML filter, without the JavaScript step.
                myVal = EncUtil.filterHTML(myVal);
            }
            break;
        case URL_JAVASCRIPT_ENCODE:
            if(!legacyImpl) {
                String urlVal = encoder.encodeForURL(myVal);
                myVal = EncUtil.filterForJavaScript(urlVal);
            }
            else {
                // The legacy path applies only the JavaScript filter, without URL encoding.
                myVal = EncUtil.filterForJavaScript(myVal);
            }
            break;
        case DOUBLE_JAVASCRIPT_ENCODE:
            {
                // The second pass works on the output of the first, so text added by the first
                // filter is filtered again.
                String tempJS  = EncUtil.filterForJavaScript(myVal);
                myVal = EncUtil.filterForJavaScript(tempJS);
                 break;
            }
        case FILTER_NEWLINE_CHARS:
            myVal = EncUtil.filterNewLineChars(myVal); 
            break;
        case HTML_CODE_ENCODE_V2:
            //Use Code Encoding followed by  HTML Encoding
            {
                // Unlike HTML_CODE_ENCODE, only single quotes are escaped, so backslashes reach
                // the HTML filter unchanged.
                char[] buffer = myVal.toCharArray();

                int len = buffer.length;
                StringBuilder sb = new StringBuilder(len * 2);
                for (int i = 0; i < len; i++) {
                    switch (buffer[i]) {
                    case '\'':
                        sb.append('\\');
                        break;
                    default:
                        break;
                    }

                    sb.append(buffer[i]);
                }

                myVal=sb.toString();
                myVal = EncUtil.filterHTML(myVal);
                break;
            }
        default:
            // Any code without its own case, including the -1 left by init, is HTML-filtered
            // unless watt.core.template.enableFilterHtml is set to something other than "true".
            String enableFilterHtmlByDefault = Config.getProperty("true", "watt.core.template.enableFilterHtml");
            if(enableFilterHtmlByDefault.equalsIgnoreCase("true"))    {
            JournalLogger.logDebugPlus(19, 72, new Object[] { myVal });
            if(!legacyImpl)
                myVal = encoder.encodeForHTML(myVal);
            else
                myVal = EncUtil.filterHTML(myVal);
            }
            break;
        }

        // Runs after encoding, so the encoded text must still parse as a number; otherwise the
        // exception is logged and the encoded text is returned.
        if (decShift != 0 || decShow != 0) {
            try {
                Double d = new Double(myVal);
                double dd = d.doubleValue();

                if (decShift != 0)
                    dd = dd * Math.pow(10,decShift);

                // Large magnitudes bypass Double.toString, which switches to exponent notation
                // from 10^7; the long cast drops the fraction, e.g. 12345678.9 gives "12345678.0".
                if (Math.abs(dd) >= 9999999.5)
                    myVal = Long.toString((long)dd) + ".0";
                else
                    myVal = Double.toString(dd);

                // For example, "1.5" with shift 1 gives "15.0": show 0 cuts at index 2 to "15",
                // show 1 moves the cut to 4 and gives "15.0", and show -1 cuts at 0 and gives "".
                int idx = myVal.indexOf('.');

                if (decShow != 0)
                    idx += (decShow > 0) ? decShow+1 : decShow-1;

                // A cut past the end throws and is caught, so myVal keeps the full formatted
                // number, e.g. "15.0" with show 3.
                if (idx >= 0)
                    myVal = myVal.substring(0, idx); 
            }
            catch (Exception e) {
                if(JournalLogger.isLogEnabledDebugPlus(5, 12, 72)) {
                    JournalLogger.logDebugPlus(5,12,72,e);
                }
            }
        }

        return myVal;
    }


     /**
      * Renders one value during a loop; struct selects lookups keyed by the Reporter's current key
      * instead of loopVar.
      */
     public void evalLoopValue(Reporter r, String encoding, String loopVar, boolean struct)    {
        Object v;

        if (name != null)   {
            v = r.get(name);

            // A name missing from the Reporter is read from the current keyed item, whether it is
            // a Codable or IData.
            if (v == null && struct)  {
                Object o2 = r.get(r.key);
                if (o2 instanceof Codable)
                    v = ((Codable)o2).getValue(name);
                else if (o2 instanceof IData)
                    v = ValuesEmulator.get((IData)o2, name);
            }
        }
        else if (struct)  {
            // Reuses the cursor's value when it already points at the current key, and otherwise
            // looks the key up again.
            if (r.keyCursor != null && r.keyCursor.getKey().equals(r.key))
                v = r.keyCursor.getValue();
            else
                v = r.get(r.key);
        }
        else
            v = r.get(loopVar);

        // Missing values append nothing here; nullval is not consulted.
        if (v == null)
            return;
        if (v instanceof String)
            r.append(getEncoded((String)v, encoding));
        else if (v instanceof String[])   {
            // Strings and String array elements are encoded without a locale, while Object
            // elements and other objects use the Reporter's locale.
            if (r.INDEX < ((String[])v).length && r.INDEX > -1)
                r.append(getEncoded(((String[])v)[r.INDEX], encoding));
        }

        else if (v instanceof String[][])  {
            // As in the other array cases, INDEX must be within the array bounds.
            if (r.INDEX < ((String[][])v).length && r.INDEX > -1)
                this.eval(r, ((String[][])v)[r.INDEX], encoding);
        }

        else if (v instanceof Integer)
            r.append(String.valueOf(v));
        else if (v instanceof Object[])   {
            if (r.INDEX < ((Object[])v).length && r.INDEX > -1)  {
                Object q = ((Object[])v)[r.INDEX];
                if (q != null)
                    r.append(getEncoded(q, encoding, r.locale));
            }
        }
        else
            r.append(getEncoded(v, encoding, r.locale));
    }

    /**
     * Used only by LOCALIZE_ENCODE; strings pass through unchanged and dates use the server
     * date-stamp pattern in the given locale.
     */
    protected String displayObject(Object o, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }

        if (o instanceof String) {
            return (String) o;
        }

        if (o instanceof Date) {
            return DateTimeDT.convertDate((Date) o, Config.getProperty("yyyy-MM-dd HH:mm:ss z", "watt.server.dateStampFmt"), null, locale);
        }

        // Object not accounted for
        return o.toString();
    }


    /**
     * Expose the parsed settings as stored; getEncoding returns -1 after init until an argument
     * sets a code.
     */
    public String getName()     { return name; }
    public int getIndex()       { return index; }
    public String getNullVal()  { return nullval; }
    public String getEmptyVal() { return emptyval; }
    public int getEncoding()    { return wmEncoding; }
    public int getDecShift()    { return decShift; }
    public int getDecShow()     { return decShow; }

}
