/*
 * Formats numbered, facility-tagged log lines and writes them to the console, to a file or to the
 * server's shared debug stream, taking message text and severity from a dictionary keyed by
 * facility number and code. Construction reads settings from Properties, loads the dictionary from
 * a text file or from MsgResources, opens the output and enables all or the listed facilities; the
 * exceptions caught there leave the instance disabled. Each log call first checks the severity
 * against level and the facility's bit. It then resolves a LogStringInfo and fills its text with
 * MessageFormat arguments, after which WriteLog applies the output pattern and print writes the
 * line. A static registry of open files lets rotate close, rename or move, and reopen every
 * file-backed instance; ArchiveJob drives this on a daily schedule. Message numbers shown in hex
 * come from a per-instance counter, except under Debug2 on the server stream, where the counter of
 * Debug.dbg is shared.
 */
package com.wm.util;

import com.wm.util.sort.QuickSort;
import com.wm.util.xform.DateTimeDT;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * The Trace class provides an interface for Console or file outputting;
 * offering customized output formatting, console controls, and
 * a centralized point for log message strings to improve localization support.
 *
 * It is centered around the watt.debug.level configuration property
 * setting 0 ("off") to 5 ("verbose") that allows
 * server verbosity to increase with higher integral values.
 *
 * Facilities allows for message selection based on a defined scheme.
 *
 * It also optionally outputs log message strings based on a message dictionary.
 */
public class
Trace
{
    //Legacy Trace severity levels...
    public static final int VERBOSE6 = 10;//verbose level 6
    /**
     * Severities above VERBOSE only widen the range of messages shown; getSeverityAsStr labels all
     * of 6 through 10 as "VERB".
     */
    public static final int VERBOSE5 = 9;//verbose level 5
    public static final int VERBOSE4 = 8;//verbose level 4
    public static final int VERBOSE3 = 7;//verbose level 3
    public static final int VERBOSE2 = 6;//verbose level 2
    public static final int VERBOSE = 5;//verbose
    public static final int DEBUG = 4;
    public static final int WARNING = 3;
    public static final int ERROR = 2;
    public static final int CRITICAL = 1;
    public static final int OFF = 0;

    //ADF Trace severity levels...
    public static final int ALL = 1;
    //results of isLogEnabledForCode
    public static final int LOG_ENABLED        = 0;
    /**
     * Only LOG_ENABLED means the message would be written; a disabled facility is reported before
     * severity is looked at, and a code absent from the dictionary counts as disabled by level.
     */
    public static final int LOG_DISABLED_FAC   = 1;
    public static final int LOG_DISABLED_LEV   = 2;

    /**
     * Minimum width of the decimal number built by num(); shorter numbers get spaces after the ")
     * ".
     */
    private static final int NUM_WIDTH = 5; //length of Trace message numbers
    /**
     * WriteLog pads shorter facility mnemonics with leading dashes when writing through Debug2,
     * e.g. "IO" becomes "--IO".
     */
    private static final int FAC_LENGTH = 4; //length of Trace facility mnemonics
    /**
     * Its length of six sets the width of hexNum(), so message number 26 prints as 00001A.
     */
    private static final String ZEROS = "000000";
    /**
     * pad() and num() take their padding from this 23-character string, which bounds how much
     * padding they can add.
     */
    private static final String SPACES = "                       ";
    /**
     * Six-character placeholder shown where no facility mnemonic applies; it is also the pad
     * source for the func-tagged log overload and for the facility padding in WriteLog.
     */
    private static final String DASHES = "------";

    /**
     * Appended by print(int, String) after each line; print(String) writes without it.
     */
    static String sep = System.getProperty("line.separator");
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
    /**
     * Argument positions match the array built in WriteLog: {0} code, {1} facility mnemonic, {2}
     * severity letter, {3} message, {4} hex message number, {5} date stamp, {6} group, {7}
     * component. With message number 26, code 12, facility SRVR and the default group and
     * component, the message "hi" becomes "00001A  [B2BUNKW.SRVR.0012] hi".
     */
    public static final String DEFAULT_LOG_FORMAT =
                                        "{4}" + //hex faked number
                                        "  " +
                                        "[{6}{7}" + //product group, component
                                        ".{1}" + //fac str
                                        ".{0,number,0000}" + //error code
                                        "]" +
                                        " {3}"; //log string

    //Trace message supported by this API
    public static final int LOG_MSG = 9999; //fake code
    /**
     * These pseudo-codes skip the dictionary: the main log method takes the text from args[0]
     * instead and prefixes "Exception => " for 9998. DEBUG_MSG and EXCEPTION_MSG carry the same
     * values, so they behave identically.
     */
    public static final int LOG_EXCEPTION = 9998; //fake code
    public static final int DEBUG_MSG = 9999; //fake code
    public static final int EXCEPTION_MSG = 9998; //fake code

    //ADF: additional facility bits for Trace API
    public static final int CLEAR_ALL_FACILITIES = 1000;
    /**
     * Pseudo-facilities: setFacility treats 999 as set every bit and 1000 as clear every bit,
     * while isFacilitySet reports 998 as enabled whatever the bits hold, which lets level-only
     * messages pass facility selection.
     */
    public static final int SET_ALL_FACILITIES = 999;
    public static final int FAC_ENABLED = 998;// for level based logging

    /**
     * Group and component used by WriteLog when neither the caller nor the facility supplies one.
     */
    protected static final String DEFAULT_GROUP = "B2B";

    protected static final String DEFAULT_COMPONENT = "UNKW";

    //sections of the Trace dictionary file
    protected static final int SECTION_FACILITY_STR = 1;
    /**
     * Parser states for ReadLogStringMap; parsing starts in SECTION_IGNORE until a marker line is
     * seen.
     */
    protected static final int SECTION_OUTPUT_FORMAT_STR = 2;
    protected static final int SECTION_LOG_STR = 3;
    protected static final int SECTION_IGNORE = 4;

    /**
     * Config keys for the output pattern; the second is read only when the first is absent.
     */
    protected static final String LOG_FORMAT = "watt.server.serverLogFmt";
    protected static final String LOG_FORMAT_DEPR = "watt.server.logFormat"; //backward support

    /**
     * Indexed directly by severity 0 to 5; getSeverityAsStr folds higher verbose levels onto the
     * last entry, and WriteLog passes only its first letter.
     */
    protected static final String[] SEVERITY_STRING =
    {
        "OFF ",
        "CRIT",
        "ERR ",
        "WARN",
        "DEBG",
        "VERB", //0-5
    };

    /**
     * Output pattern applied to every line in WriteLog; each use and each pattern change happens
     * inside a block synchronized on it.
     */
    protected MessageFormat gMsgFmt; //to format log message
    /**
     * Scratch formats whose "%0" pattern is replaced before each use: gDefMsgFmt with
     * WriteDefaultLog's argument listing, gArgMsgFmt with the dictionary text in log.
     */
    protected MessageFormat gDefMsgFmt;
    protected MessageFormat gArgMsgFmt;

    /**
     * Shared by every instance: maps each open log file path to the Trace writing it, so rotate
     * can reach all file-backed traces and finalize can drop this one.
     */
    private static Hashtable gOpenedFiles = new Hashtable(); // <String:FileName, Trace>
    protected MsgResources gMsgRes; //help load Trace dictionary and FacilityBundle data

    protected String gResPath = null;   //the location of default Trace dictionary

    /**
     * Fallback source of facility descriptions in getFacility, looked up by the facility number as
     * a string; setFacBundle replaces it.
     */
    protected ResourceBundle gFacBundle = ResourceBundle.
                           getBundle("com.wm.util.resources.FacilitiesBundle");

    /**
     * One bit per facility number; a set bit lets messages of that facility through. It is created
     * with 128 bits, so size() bounds the loops in setFacility and getFacility and the ranges that
     * addFacility and addErrorCode accept.
     */
    protected BitSet gLogFacility;
    protected String gLogOutputFormat;

    protected String gCommentLine;
    protected String gDateFormat;
    protected String gOutputLine;
    protected String gFormatLine;

    /**
     * Parsed in Init, with defaults of 5000000 and 8.
     */
    protected long gMaxLogSize;
    protected int gCheckFullRate;
    protected boolean gWriteMsgOnly;
    protected String gLogStringFileName;
    protected boolean gEnabled; //service enabled

    protected boolean gOutFileCreated;
    protected boolean gLogToConsole = false;
    /**
     * Facility whose section ReadLogStringMap is currently reading; ProcessLogStringLine files
     * entries under it.
     */
    protected int gCurrentFac = 0;

    /** The current debug level for logging server information; see above
     *  for constant definitions */
    public int level;

    protected String logFile;   //null if no file, otherwise name of the logfile
    protected OutputStream log; //stream to copy logging output to

    /**
     * Per-instance counter shown through hexNum and num; left alone while Debug2 is enabled and
     * output goes to the server stream, where the counter of Debug.dbg is used instead.
     */
    protected int msgnum; //current message number

    protected Cron gArchiveScheduler;

    /**
     * Maps Integer facility to a Hashtable of error code to LogStringInfo.
     */
    protected Map            gLogStringMap;

    // Maps Integer to FacilityInfo objects
    protected Map            gFacilityMap;

    // Selects the default log output format.
    protected boolean gI18NLogging;

    //by default, log messages to the console
    protected boolean logToFile;

    protected String gProdGroup = null;
    protected String gProdComponent = null;

    /**
     * The exceptions caught below leave gEnabled false, which isEnabled reports, instead of
     * failing construction. Init() reads its settings from the JVM system properties and, with no
     * dictionary file given, loads message data through MsgResources built on resPath.
     */
    public Trace(String resPath)
    {
        gResPath = resPath;
        try
        {
            gEnabled = false;
            initMembers();
            Init();
        }
        catch (NegativeArraySizeException nas)
        {
        }
        catch (IllegalArgumentException iae)
        {
        }
        catch (java.io.FileNotFoundException fnfe)
        {
        }
        catch (java.io.IOException ioe)
        {
        }
    }

    //no Resource Bundle supplied
    protected Trace()
    {
        this(null);
    }

    /**
     * Swallows the same failures as the one-argument constructor; here the dictionary path and
     * output file are given directly, and settings come from props, or from an empty set when
     * props is null.
     */
    public Trace(String dictionaryFile, String outputFile, Properties props)
    {
        try
        {
            gEnabled = false;
            initMembers();
            Init(dictionaryFile, outputFile, props);
        }
        catch (NegativeArraySizeException nas)
        {
        }
        catch (IllegalArgumentException iae)
        {
        }
        catch (java.io.FileNotFoundException fnfe)
        {
        }
        catch (java.io.IOException ioe)
        {
        }
    }

    public Trace(String dictionaryFile, String outputFile)
    {
        this(dictionaryFile, outputFile, null);
    }

    /**
     * Creates the facility bits, maps and formats that Init and the log methods use, so it runs
     * first; the level starts at ERROR and output starts at System.out. Any value but "false"
     * (ignoring case) enables I18N logging, which picks the bracketed DEFAULT_LOG_FORMAT when no
     * format property is set; otherwise the compact pattern gives lines such as "00001A  SRVR0012E
     * hi".
     */
    private final void initMembers() throws NegativeArraySizeException, IllegalArgumentException
    {
        String sI18NLogging = Config.getProperty("true", "watt.server.I18NLogging");
        if (sI18NLogging.equalsIgnoreCase("false"))
            gI18NLogging = false;
        else
            gI18NLogging = true;
        gArchiveScheduler = null;
        level = ERROR;
        logFile = null;
        log = System.out;
        msgnum = 0;
        gMsgRes = new MsgResources();

        gLogFacility = new BitSet(128);
        gLogStringMap = new Hashtable(3, (float) 0.8);
        gFacilityMap = new Hashtable(3, (float) 0.8);

        //construct the formats: set the format
        if (Config.getProperty(LOG_FORMAT) != null)
            gLogOutputFormat = Config.getProperty(LOG_FORMAT);
        else if (Config.getProperty(LOG_FORMAT_DEPR) != null)
            gLogOutputFormat = Config.getProperty(LOG_FORMAT_DEPR);
        else
            if (gI18NLogging)
                gLogOutputFormat = DEFAULT_LOG_FORMAT;
            else
                gLogOutputFormat = " {4}  {1}{0,number,0000}{2}  {3}";

        gWriteMsgOnly = false;
        gOutFileCreated = false;

        gMsgFmt = new MessageFormat(gLogOutputFormat);
        gArgMsgFmt = new MessageFormat("%0");
        gDefMsgFmt = new MessageFormat("%0");
    }


    /**
     *  Runnable Object to move or rename a log file.
     */
    class ArchiveJob implements Runnable
    {
        /**
         * The trace whose log file triggers rotation; run calls rotate on it, and rotate then
         * handles every file in the shared registry.
         */
        Trace trace = null;
        public ArchiveJob(Trace t)
        {
            trace = t;
        }

        /**
         * Zero-pads to two digits, e.g. 7 becomes "07" while 12 stays "12".
         */
        private String getPadNum(int num)
        {
            if (num < 10)
            {
                return "0" + num;
            }
            return Integer.toString(num);
        }

        /**
         * Builds daily/<year>/<month>/<day>/<hour>_<minute> under the log file's parent directory
         * and creates the folders; the +1 makes the month one-based because Calendar months start
         * at zero.
         */
        public File moveLog()
        {
            Calendar cal = Calendar.getInstance();
            String parentDir = new File(trace.getLogFile()).getParent();
            File dest = new File(
                    parentDir, "daily" + File.separator + cal.get(Calendar.YEAR) +
                    File.separator + getPadNum(cal.get(Calendar.MONTH) + 1) +
                    File.separator + getPadNum(cal.get(Calendar.DATE)) +
                    File.separator + getPadNum(cal.get(Calendar.HOUR_OF_DAY)) +
                    "_" + getPadNum(cal.get(Calendar.MINUTE))
            );
            dest.mkdirs();
            return dest;
        }

        /**
         * Concatenates year, month, day, hour and minute with two-digit padding, giving a
         * 12-character stamp for a four-digit year, which rotate inserts into the file name.
         */
        public String renameLog()
        {
            Calendar cal = Calendar.getInstance();
            String dtstamp = cal.get(Calendar.YEAR) + getPadNum(cal.get(Calendar.MONTH) + 1) +
                    getPadNum(cal.get(Calendar.DATE)) + getPadNum(cal.get(Calendar.HOUR_OF_DAY)) +
                    getPadNum(cal.get(Calendar.MINUTE));
            return dtstamp;
        }

        /**
         * watt.server.logRotate chooses the mode: "rename" or "move" (ignoring case); any other
         * value does nothing, and any exception is swallowed.
         */
        public void run()
        {
            try
            {
                String logrotate = Config.getProperty("rename", "watt.server.logRotate");
                if (logrotate.equalsIgnoreCase("rename"))
                {
                    String rotationid = renameLog();
                    trace.rotate(rotationid);
                }
                else if (logrotate.equalsIgnoreCase("move"))
                {
                    File archiveLoc = moveLog();
                    trace.rotate(archiveLoc);
                }
            }
            catch (Exception ex)
            {
            }
        }
    }


    /**
     * Rotate the log file based on @dest.
     * If @dest is a directory then we move the file to that
     * directory, if it is a String then we rename
     * logName -> logName.Stamp
     */
    public void rotate(Object dest)
    {
        // Closes, then renames or moves, then reopens every file-backed trace in gOpenedFiles, not
        // only this one, holding the registry lock and then each trace's lock in turn; traces
        // writing to System.out or System.err are skipped.
        Enumeration enumFiles;
        String fileName = null;
        int inx;
        try
        {
            synchronized( gOpenedFiles )
            {
                for ( enumFiles = gOpenedFiles.elements(); enumFiles.hasMoreElements(); )
                {
                    Trace tr = (Trace) enumFiles.nextElement();
                    synchronized( tr )
                    {
                        if ( ( tr.getLogStream() != System.out ) &&
                                ( tr.getLogStream() != System.err ) )
                        {
                            tr.getLogStream().close();
                            File current = new File(tr.getLogFile());

                            // Reduces the name to its last segment after any '/' or '\\'.
                            fileName = current.getName();
                            if (fileName.indexOf('/') > -1)
                            {
                                StringTokenizer st = new StringTokenizer(current.getName(), "/");
                                while (st.hasMoreElements()) {
                                    fileName = st.nextToken();
                                }
                            }

                            if (fileName.indexOf('\\') > -1)
                            {
                                StringTokenizer st = new StringTokenizer(current.getName(), "\\");
                                while (st.hasMoreElements()) {
                                    fileName = st.nextToken();
                                }
                            }

                            if (fileName != null)
                            {
                                if (dest instanceof File)
                                    current.renameTo(new File((File) dest, fileName));
                                else
                                {
                                    // Renaming keeps the file in its own directory and puts the
                                    // stamp before the extension: app.log with stamp S becomes
                                    // app.S.log. A name without a dot becomes name.S, and a
                                    // leading dot as in .log is not treated as an extension,
                                    // giving .log.S.
                                    String cpath = current.getCanonicalPath();
                                    inx = cpath.lastIndexOf(File.separator);
                                    String ppath = cpath.substring(0,inx);
                                    inx = fileName.lastIndexOf('.');
                                    if( inx > 0 )
                                    {
                                        String nam = fileName.substring(0,inx);
                                        String ext = fileName.substring(inx+1);
                                        current.renameTo(new File( new File(ppath), nam + "." + dest + "." + ext));
                                    }
                                    else
                                        current.renameTo(new File( new File(ppath), fileName + "." + dest));
                                }
                            }
                            msgnum = 0;
                            // Reopening the original path starts a new file, writes the date mark
                            // line through setLogFile and registers the trace again.
                            tr.setLogFile(tr.getLogFile());
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    protected boolean getOutFileCreated()
    {
        return gOutFileCreated;
    }

    protected void setOutFileCreated(boolean val)
    {
        gOutFileCreated = val;
    }

    public boolean getWriteMsgOnly()
    {
        return gWriteMsgOnly;
    }

    public void setWriteMsgOnly(boolean val)
    {
        gWriteMsgOnly = val;
    }

    /**
     * A null format is ignored; if MessageFormat rejects the pattern, the exception is swallowed.
     */
    public void setLogOutputFormat(String outputFormat)
    {
        try
        {
            synchronized(gLogOutputFormat)
            {
                if (outputFormat != null)
                {
                    gLogOutputFormat = outputFormat; //replace with valid one
                    //format of the message has changed, update it
                    synchronized(gMsgFmt)
                    {
                        gMsgFmt.applyPattern(gLogOutputFormat);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    // string format of log output. (Order of argument: error code, facility, severity, logstring)
    //see ReadLogStringMap routine and help
    public String getLogOutputFormat()
    {
        synchronized(gLogOutputFormat)
        {
            return gLogOutputFormat;
        }
    }

    // returns an array of Facility objects (Value objects) representing
    // each selected facility.
    private Values[] getFacility()
    {
        // Lists each facility number below the bitset size that has a FacilityInfo with a
        // mnemonic, as Values rows with Fac, FacDesc, Value and, for enabled ones, Selected=1,
        // sorted by Fac. FacDesc falls back to gFacBundle and then to an empty string. Any failure
        // returns null rather than a partial list.
        try
        {
            synchronized(gFacilityMap)
            {
                synchronized(gLogFacility)
                {
                    List facs = new List();
                        for (int i=0; i < gLogFacility.size(); i++)
                        {
                            FacilityInfo facinfo = (FacilityInfo) gFacilityMap.get(i);
                            if (facinfo != null)
                            {
                                String facilityMsg = facinfo.facilityStr;
                                String facilityDesc = facinfo.facilityDesc;
                                if (facilityMsg != null)
                                {
                                    Values v = new Values();
                                    v.put("Fac", facilityMsg);
                                    if (facilityDesc != null && facilityDesc.length() != 0)
                                        v.put("FacDesc", facilityDesc);
                                    else
                                    {
                                        String value;
                                        try
                                        {
                                            value = gFacBundle.getString(String.valueOf(i));
                                        }
                                        catch (MissingResourceException mre)
                                        {
                                            value = "";
                                        }
                                        v.put("FacDesc", value);
                                    }
                                    v.put("Value", i);
                                    // Facility is set, so "Active"
                                    if (isFacilitySet(i))
                                    {
                                        v.put("Selected", 1);
                                    }
                                    // Sort by facility
                                    v.setSortKey("Fac");
                                    facs.addElement(v);
                                }
                            }
                        }

                    Values[] f = new Values[facs.size()];
                    facs.copyInto(f);
                    QuickSort.sort(f);
                    return f;
                }
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // initializes set of facility for message logging from string
    public void setFacility(String facs)
    {
        // Accepts numbers separated by commas and/or spaces, e.g. "1, 3,5". Parsing stops at the
        // first bad token and leaves earlier ones set; a null string throws inside and is ignored.
        // Bits are only added, so callers clear first to replace the selection.
        try
        {
            StringTokenizer st = new StringTokenizer(facs, ", ");
            while(st.hasMoreElements())
            {
                String tok = (String) st.nextElement();
                setFacility(Integer.parseInt(tok));
            }
        }
        catch (Exception e)
        {
        }
    }

    // Controls and initializes which facility to be logging
    public void setFacility(int iFacility)
    {
        // 999 sets bits 0 to size()-1. 1000 XORs the bits with a copy of themselves, which clears
        // them all. Any other number sets its own bit, growing the set past 128 if needed, while a
        // negative number ends in the caught exception and changes nothing.
        try
        {
            synchronized( gLogFacility )
            {
                BitSet tempBS = (BitSet) gLogFacility.clone();
                switch (iFacility)
                {
                    case 999:
                        for(int i=0;i<gLogFacility.size();i++)
                            gLogFacility.set(i);
                        break;
                    case 1000:
                        gLogFacility.xor( tempBS );
                        break;
                    default:
                        gLogFacility.set(iFacility);
                }
            }
        }
        catch (IndexOutOfBoundsException bse)
        {
        }
    }

    public boolean isFacilitySet(int iFacility)
    {
        try
        {
            // 998 counts as enabled without a bit; a negative number reports false.
            return (iFacility == FAC_ENABLED) ||  gLogFacility.get(iFacility);
        }
        catch (IndexOutOfBoundsException bse)
        {
            return false;
        }
    }

    public void setProductGroup(String qual)
    {
        gProdGroup = qual;
    }

    public void setProductComponent(String qual)
    {
        gProdComponent = qual;
    }

    public void registerBundle(B2BListResourceBundle rb)
    {
        gMsgRes.registerBundle(rb);
    }

    public void setFacBundle(String baseName)
    {
        this.gFacBundle = ResourceBundle.getBundle(baseName);
    }

    //Check if an Error code and Facility combination got supplied and if
    //thr severity is less than the debug level.
    // return LOG_ENABLED if it should be logged;
    // LOG_DISABLED_x otherwise;
    public int isLogEnabledForCode(int code, int fac)
    {
        // Example: with level at ERROR (2) and the facility set, a dictionary entry of severity 3
        // returns LOG_DISABLED_LEV, while severity 2 returns LOG_ENABLED.
        LogStringInfo LogInfo = null;
        try
        {
            if (isFacilitySet(fac))
            {
                Map map = (Hashtable) gLogStringMap.get( fac );
                if (map != null)
                {
                    LogInfo = (LogStringInfo) map.get(code);
                }
            }
            else
                return LOG_DISABLED_FAC;
        }
        catch (Exception e)
        {
            //retain LogInfo null
            //failed to find log info
        }
        if (LogInfo != null && LogInfo.gSeverity <= getLevel())
            return LOG_ENABLED;
        else
            return LOG_DISABLED_LEV;
    }

    /**
     * Refills both maps from a text dictionary read in the encoding from
     * EncUtil.getFileEncoding(). Lines whose first token starts with the comment marker are
     * skipped, and a token starting with the output marker makes the rest of its line the output
     * pattern. A token starting with the format marker opens a facility section such as "$ 12 SRVR
     * Server messages", after which lines like "12 3 Cannot open {0}" give code, severity and
     * text. The maps are cleared before the null check, so a null name still empties them.
     */
    protected void ReadLogStringMap(String LogStringFileName)
        throws FileNotFoundException, IOException
    {
        String str;
        int section;
        InputStreamReader isr;
        BufferedReader in;

        // Lines before the first marker are ignored.
        section = SECTION_IGNORE;
        gLogStringMap.clear();
        gFacilityMap.clear();
        if (LogStringFileName == null)
            throw new FileNotFoundException();

        isr = new InputStreamReader(
            new FileInputStream(LogStringFileName),EncUtil.getFileEncoding());
        in = new BufferedReader(isr);

        try
        {
            while( (str = in.readLine()) != null )
            {
                // Blank lines produce no token and are skipped through the caught exception.
                StringTokenizer stok = new StringTokenizer(str);
                String strTok;

                try
                {
                    strTok = stok.nextToken();
                }
                catch (NoSuchElementException nse)
                {
                    continue;
                }
                //skip comments
                if ((strTok.compareTo(gCommentLine) == 0) ||
                    strTok.startsWith(gCommentLine))
                    continue;

                // The marker tests run after the comment test, so a commented-out marker line has
                // no effect; an exact match also passes startsWith.
                if ((strTok.compareTo(gOutputLine) == 0) ||
                    strTok.startsWith(gOutputLine))
                    section = SECTION_OUTPUT_FORMAT_STR;

                if ((strTok.compareTo(gFormatLine) == 0) ||
                    strTok.startsWith(gFormatLine))
                    section = SECTION_FACILITY_STR;

                switch (section)
                {
                    case SECTION_FACILITY_STR:
                        section = ProcessFacilityLine(stok);
                        break;
                    case SECTION_OUTPUT_FORMAT_STR:
                        // The pattern is the rest of the line after the marker token, read with
                        // line-break delimiters so inner spaces survive, then trimmed; the section
                        // stays open, so each further line before the next facility marker
                        // replaces it.
                        gLogOutputFormat = stok.nextToken("\n\r");
                        gLogOutputFormat = gLogOutputFormat.trim();
                        break;
                    case SECTION_LOG_STR:
                        ProcessLogStringLine(stok, strTok);
                        break;
                    case SECTION_IGNORE:
                    default:
                        break;
                }
            }
        }
        finally
        {
            in.close();
        }
    }

    /**
     * strTok is the line's first token; a non-numeric code or severity drops the line. The rest of
     * the line after the severity, trimmed, becomes the message pattern filed under gCurrentFac;
     * the entry is dropped when that facility has no code map.
     */
    protected void ProcessLogStringLine(StringTokenizer stok, String strTok)
    {
        Integer code;

        try
        {
            code = Integer.valueOf(strTok);
        }
        catch (NumberFormatException nfe)
        {
            return;
        }

        strTok = stok.nextToken();
        Integer severity;
        try
        {
            severity = Integer.valueOf(strTok);
        }
        catch (NumberFormatException nfe)
        {
            return;
        }

        LogStringInfo LogInfo = new LogStringInfo();
        LogInfo.gSeverity = severity;
        LogInfo.gLogString = stok.nextToken("\n\r");
        LogInfo.gLogString = LogInfo.gLogString.trim();

        //add error, LogInfo pair to hashmap
        try
        {
            Integer i = gCurrentFac;
            Map map = (Hashtable) gLogStringMap.get(i);
            if (map != null)
            {
                map.put(code, LogInfo);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads the facility header after the marker token: number, mnemonic, then a free-text
     * description running to the end of the line. A missing or non-numeric number resets
     * gCurrentFac to 0 and returns SECTION_IGNORE, so the following code lines are skipped.
     */
    protected int ProcessFacilityLine(StringTokenizer stok)
    {
        String strTok;
        try
        {
            strTok = stok.nextToken();
        }
        catch (NoSuchElementException nse)
        {
            gCurrentFac = 0;
            return SECTION_IGNORE;
        }

        Integer code;

        try
        {
            code = Integer.valueOf(strTok);
        }
        catch (NumberFormatException nfe)
        {
            gCurrentFac = 0;
            return SECTION_IGNORE;
        }

        String facilityStr = null;
        if( stok.hasMoreTokens() )
        {
            facilityStr = stok.nextToken();
        }
        String facilityDesc = null;
        if( stok.hasMoreTokens())
        {
            facilityDesc = stok.nextToken( "\n\r" );
        }
        FacilityInfo facinfo = new FacilityInfo( facilityStr, facilityDesc );
        // A repeated facility number replaces its FacilityInfo but keeps its existing code map, so
        // sections with the same number merge.
        gFacilityMap.put(code, facinfo);

        //new facility section: create its log string map if missing
        if(gLogStringMap.get( code ) == null )
        {
            try
            {
                Map map = new Hashtable( 10 );
                gLogStringMap.put(code, map);
            }
            catch (Exception e)
            {
                return SECTION_IGNORE;
            }
        }
        // Returning SECTION_LOG_STR makes ReadLogStringMap treat the next lines as code entries of
        // this facility.
        gCurrentFac = code;
        return SECTION_LOG_STR;
    }

    /**
     * Fallback when no dictionary text is found: one line naming code, facility and severity, plus
     * a second line listing args when there are any. Severity 0 is written at VERBOSE3 for the
     * first line and at DEBUG for the second, so at the default level ERROR neither appears.
     */
    private void WriteDefaultLog(int code, int facility, int severity, Object[] args)
    {
        String errorMsg = "Error Code: "+ code + ". Facility: " + facility +
                ". Severity: " + severity;
        WriteLog(code, (severity == OFF ? VERBOSE3 : severity), facility,
                    DASHES, errorMsg );

        if (args != null && args.length > 0)
        {
            try
            {
                StringBuilder msg = new StringBuilder();
                // Two arguments build the pattern " Arg 0: {0}  Arg 1: {1} ", which gDefMsgFmt
                // fills and the result is trimmed.
                for(int i=0; i<args.length; i++)
                {
                    String s =  " Arg " + i + ": {" + i + "} ";
                    msg.append(s);
                }
                String  errMsg = null;
                int sev;
                synchronized(gDefMsgFmt)
                {
                    gDefMsgFmt.applyPattern(msg.toString());
                    errMsg = gDefMsgFmt.format(args).trim();
                    sev = (severity == OFF ? DEBUG : severity);
                }
                WriteLog(code, sev, facility, DASHES, errMsg);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Tags the line with the default group and component.
     */
    protected void WriteLog(int code, int severity, int facility, String facilityMsg, String msg)
    {
       WriteLog(code, severity, facility, facilityMsg, msg,
                   DEFAULT_GROUP, DEFAULT_COMPONENT);
    }

    /**
     * Drops anything above the current level before any formatting work. If formatting fails, for
     * example because getSeverityAsStr returned null for a severity outside 0 to 10, a plain
     * "Code: ... Facility: ... Severity: ..." line is written instead. The message number is
     * bumped only after writing, so hexNum shows this line's own number.
     */
    protected void WriteLog(int code, int severity, int facility, String facilityMsg, String msg,
                            String group, String component)
    {
        // Check the logging is valid for the specified severity level
        if( severity > this.getLevel() )
            return;
        String dateStamp;
        String errMsg = null;
        Integer intCode = null;
        Integer intSev = null;
        try
        {
            intCode = code;
            intSev = severity;
            dateStamp = getDateStamp();
            String facMsg = facilityMsg;
            if( facilityMsg == null )
                facMsg = DASHES;
            if( group == null )
                group = DEFAULT_GROUP;
            if( component == null )
                component = DEFAULT_COMPONENT;
// Debug 2 pads single character facilities(to FAC_LENGTH) so that logging is lined up correctly
            if ((Debug2.isEnabled()) && (isLogToServerStream()))
            {
                if( (facilityMsg != null) &&
                    (facilityMsg.length() < FAC_LENGTH) )
                {
                    facMsg = DASHES.substring(0,FAC_LENGTH - facilityMsg.length()) +
                        facilityMsg;
                }
            }
            // The order must match the {n} indexes of the output pattern; only the first letter of
            // the severity mnemonic goes in, e.g. "E" for ERROR.
            Object[] Args = { intCode, facMsg,
                   getSeverityAsStr(severity).substring(0, 1),
                   (msg == null) ? " " : msg, hexNum(), dateStamp,
                   group, component };
            synchronized(gMsgFmt)
            {
                errMsg = gMsgFmt.format(Args).trim();
            }
        }

        catch (Exception e)
        {
            errMsg = "Code: " + intCode + " Facility: " + facilityMsg +
                     " Severity: " + intSev + " " + msg;
        }
        // print either hands the line to Debug2 or writes it followed by the line separator.
        print(severity, errMsg);
        incrementMsgNum();
    }

    public void log(int code, int facility)
    {
        // Severity 0 means use the severity stored in the dictionary for this code.
        log(code, facility, 0);
    }

    public void log(int code, int facility, int severity)
    {
        log(code, facility, severity, (Object[]) null);
    }

    public void log(int facility, Throwable e)
    {
        log(facility, 0, e);
    }

    public void log(int facility, int severity, Throwable e)
    {
        log(LOG_EXCEPTION, facility, severity, e);
    }

    // LOG_EXCEPTION is a pseudo-code to indicate that exception detail should be included
    public void log(int code, int facility, int severity, Throwable e)
    {
        // A null exception message arrives as the text "null" through the String overload. The
        // stack trace goes to standard error when severity is 0 and the level is above VERBOSE, or
        // when the level reaches the given positive severity.
        log(code, facility, severity, e.getMessage());
        if( ((severity == 0) && (getLevel() > VERBOSE)) ||
            ((severity > 0) && (getLevel() >= severity)) )
        {
            e.printStackTrace();
        }
    }

    public void log(int code, int facility, Object[] args)
    {
        log(code, facility, 0, args);
    }

    /**
     * The caller's severity and the facility bit are checked first. Then the facility's mnemonic,
     * group and component override the product defaults, and the code's LogStringInfo is fetched;
     * its text serves as a MessageFormat pattern for args. Any lookup failure, such as an unknown
     * facility or code, ends in WriteDefaultLog.
     */
    public void log(int code, int facility, int severity, Object[] args)
    {
        if( severity > this.getLevel() )
            return;
        if( !isFacilitySet(facility) )
            return;
        String facilityMsg = null;
        String facilityProdComp = gProdComponent;
        String facilityProdGroup = gProdGroup;
        LogStringInfo logStrInfo = null;
        try
        {
            Integer i = facility;
            FacilityInfo facinfo = (FacilityInfo) gFacilityMap.get( i );
            facilityMsg = facinfo.facilityStr;
            if( facinfo.facilityGroup != null )
                facilityProdGroup = facinfo.facilityGroup;
            if( facinfo.facilityComp != null )
                facilityProdComp = facinfo.facilityComp;
            if( (code != LOG_EXCEPTION) && (code != LOG_MSG) )
            {
                Map map = (Hashtable) gLogStringMap.get( i );
                if (map != null)
                {
                    i = code;
                    logStrInfo = (LogStringInfo) map.get(i);
                    // A positive severity overwrites the stored entry's severity, so it persists
                    // for later calls with severity 0 on the same code.
                    if( severity > 0 )
                        logStrInfo.gSeverity = severity;
                }
                else
                    logStrInfo = null;
            }
            else
            {
                // For pseudo-codes the first argument is the text itself, so a null args array
                // fails here and falls back to WriteDefaultLog; severity 0 becomes VERBOSE3, which
                // needs a level of at least 7 to show.
                logStrInfo = new LogStringInfo();
                if( code == LOG_EXCEPTION )
                {
                    logStrInfo.gLogString = "Exception => ";
                }
                else
                    logStrInfo.gLogString = "";
                logStrInfo.gLogString += (String) args[0];
                logStrInfo.gSeverity = severity > 0 ? severity : VERBOSE3;
            }
        }
        catch (Exception e)
        {
            logStrInfo = null;
            //failed to find log info
        }
        if( logStrInfo == null )
        {
            WriteDefaultLog(code, facility, severity, args);
        }
        else
        {
            // Check the logging is valid for the specified severity level
            if( logStrInfo.gSeverity > this.getLevel() )
                return;
            if( args == null )
            {
                WriteLog( code, logStrInfo.gSeverity, facility, facilityMsg, logStrInfo.gLogString, facilityProdGroup,
                          facilityProdComp );
            }
            else
            {
                try
                {
                    String  errMsg = null;
                    synchronized(gArgMsgFmt)
                    {
                        // Example: stored text "Cannot open {0}" with args {"a.txt"} gives "Cannot
                        // open a.txt". If the text is not a valid pattern, a blank VERBOSE6 line
                        // with the default group and component is written instead.
                        gArgMsgFmt.applyPattern(logStrInfo.gLogString);
                        errMsg = gArgMsgFmt.format(args).trim();
                    }
                    WriteLog(code, logStrInfo.gSeverity, facility, facilityMsg,
                        errMsg, facilityProdGroup, facilityProdComp);
                }
                catch (Exception e)
                {
                    WriteLog(code, VERBOSE6, facility, "", "");
                }
            }
        }
    }

    public void log(int code, int facility, String arg1)
    {
        log( code, facility, 0, arg1);
    }

    public void log(int code, int facility, int severity, String arg1)
    {

        // Null becomes the text "null" before formatting.
        String Arg1 = (arg1 == null)? "null" : arg1;
        Object[] args = { Arg1 };
        log(code, facility, severity, args);
    }

    public void log(int code, int facility, String arg1, String arg2)
    {
        log( code, facility, 0, arg1, arg2);
    }

    public void log(int code, int facility, int severity, String arg1, String arg2)
    {
        String Arg1 = (arg1 == null)? "null" : arg1;
        String Arg2 = (arg2 == null)? "null" : arg2;
        Object[] args = {Arg1, Arg2 };
        log(code, facility, severity, args);
    }

    public void log(int code, int facility, long arg1)
    {
        log(code, facility, 0, arg1);
    }

    public void log(int code, int facility, int severity, long arg1)
    {
        // Numbers go in as strings, so MessageFormat inserts them without locale grouping: 12345
        // stays "12345" rather than "12,345".
        Object[] args = { Long.toString(arg1) };
        log(code, facility, severity, args);
    }

    public void log(int code, int facility, long arg1, long arg2)
    {
        log(code, facility, 0, arg1, arg2);
    }

    public void log(int code, int facility, int severity, long arg1, long arg2)
    {
        Object[] args = { Long.toString(arg1), Long.toString(arg2) };
        log(code, facility, severity, args);
    }

    public void log(int code, int facility, Date arg1)
    {
        log(code, facility, 0, arg1);
    }

    public void log(int code, int facility, int severity, Date arg1)
    {
        // A null date is replaced by the current time, and the date goes in as its toString text.
        Date Arg1 = (arg1 == null)? new Date() : arg1;
        Object[] args = { Arg1.toString() };
        log(code, facility, severity, args);
    }

    /**
     * Each entry is filled in its own try, so a failure of one still leaves the other.
     */
    public void getSettings(Values serverSettings)
    {
        try
        {
            serverSettings.put("Facs", getFacility());
        }
        //Facilities are messed up, just continue
        catch(Exception e)
        {}

        try
        {
            serverSettings.put("DebugLevel", getLevel());
        }
        catch(Exception e)
        {}
    }

    /**
     * Replaces the facility selection from either a "facilityList" string array or a single
     * "facility" value, clearing all bits first. Entries that fail to parse are skipped but still
     * appear in the joined list text, which is saved in watt.debug2.facList only for the server
     * component. A non-numeric "watt.debug.level" is ignored.
     */
    public void setSettings(Values in)
    {
        StringBuilder prop = new StringBuilder();
        String component = in.getString("component");
        boolean isServer = true;
        if( component != null )
        {
            isServer = component.equalsIgnoreCase("SERVER");
        }
        String[] facs = (String[]) in.get("facilityList");
        if (facs == null)
        {
          String singleFacility = in.getString("facility");
          facs = new String[] {singleFacility};
        }
        setFacility(Trace.CLEAR_ALL_FACILITIES);
        for(int i=0; i<facs.length; i++)
        {
            try
            {
                if( prop.length() == 0 )
                    prop.append( facs[i] );
                else
                    prop.append( ", " + facs[i] );
                int facility = Integer.parseInt(facs[i]);
                setFacility(facility);
            }
            catch (Exception e) {
            }
        }
        if( isServer )
        {
            Config.setProperty( "watt.debug2.facList", prop.toString() );
        }
        String logLevel = (String)in.get("watt.debug.level");
        if (logLevel != null)
        {
            try
            {
                setLevel(Integer.parseInt(logLevel));
            }
            catch (Exception e) { }
        }
    }

    /**
     * Steps run in this order: markers and date format, dictionary name resolution, size limits,
     * loading of the maps, the output stream, and finally facility selection, after which gEnabled
     * is set. Of the dictionary load's failures, only an IOException other than a missing file
     * escapes.
     */
    public final void Init(String dictionaryFile, String outputFile, Properties traceProps)
        throws FileNotFoundException,IOException
    {
        Properties props = traceProps == null ? new Properties() : traceProps;
        //Debug2 data
        gCommentLine = props.getProperty( "watt.debug2.commentLine", "#");
        // Markers recognised by ReadLogStringMap; the defaults are "#", "$" and "%".
        gFormatLine = props.getProperty("watt.debug2.formatLine", "$");
        gOutputLine = props.getProperty("watt.debug2.outputLine", "%");
        gDateFormat = props.getProperty("watt.server.dateStampFmt", DEFAULT_DATE_FORMAT);

        String loc_lang;
        try
        {
            // An empty or absent watt.debug.locale falls back to the default locale's language
            // code.
            loc_lang = props.getProperty("watt.debug.locale");
            if( loc_lang == null || loc_lang.length() == 0 )
            {
                loc_lang = Locale.getDefault().getLanguage();
            }
        }
        catch( Exception e )
        {
            loc_lang = Locale.ENGLISH.getLanguage();
        }
        if( dictionaryFile != null && dictionaryFile.length() != 0 )
        {
            // The name is tried with the language suffix, then with "_en", then as given: "dict"
            // with language "de" tries dict_de.txt, then dict_en.txt, then dict itself.
            gLogStringFileName =  dictionaryFile + '_' + loc_lang + ".txt";
            File f = new File(gLogStringFileName);
            if( !f.exists() )
            {
                gLogStringFileName = dictionaryFile + "_en.txt";
            }
            // check if english version of dictionary exists(might be en version passed in above)
            // if not, then just whatever the user has passed in is probably the full path
            f = new File(gLogStringFileName);
            if( !f.exists() )
            {
                gLogStringFileName = dictionaryFile;
            }
        }
        else
        {
            // Without a dictionary argument the name comes from watt.debug2.logstringfile, default
            // lib/logstr, with the same language and English fallback but no bare-name step; the
            // maps then come from MsgResources, not from this file.
            String dictionary = props.getProperty("watt.debug2.logstringfile", "lib" + File.separator +
                "logstr" );
            gLogStringFileName = dictionary + '_' + loc_lang + ".txt";
            File f = new File(gLogStringFileName);
            if( !f.exists() )
            {
                gLogStringFileName = dictionary + "_en.txt";
            }
        }
        try
        {
            // If either value fails to parse, both return to their defaults.
            gCheckFullRate = Integer.parseInt(props.getProperty("watt.debug2.checkfullrate", "8"));
            gMaxLogSize = Long.parseLong(props.getProperty("watt.debug2.maxlogsize", "5000000"));
        }
        catch( NumberFormatException nfe )
        {
            gCheckFullRate = 8;
            gMaxLogSize = 5000000l;
        }

        if( dictionaryFile == null || dictionaryFile.length() == 0 )
        {
            gMsgRes = new MsgResources(gResPath);
            gLogStringMap = gMsgRes.getLogStringMap();
            gFacilityMap = gMsgRes.getFacilityMap();
        }
        else
        {
            {
                try
                {
                    // A missing file leaves both maps empty, since ReadLogStringMap clears them
                    // before opening it.
                    ReadLogStringMap(gLogStringFileName);
                }
                catch( java.io.FileNotFoundException fnf )
                {
                    // ignore if couldn't load the Trace dictionary file
                }
                catch( java.io.IOException io )
                {
                    throw io;
                }
            }
        }
        // initialize output stream
        if (outputFile != null && outputFile.length() > 0)
            setLogFile(outputFile);
        setFacility(CLEAR_ALL_FACILITIES);//then set the specified facilities
        // The property defaults to "999", so without it every facility is enabled.
        String facList = props.getProperty("watt.debug2.facList", Integer.toString(SET_ALL_FACILITIES));
        if (facList != null)
            setFacility(facList);
        else
            setFacility(SET_ALL_FACILITIES);
        gEnabled = true;
    }

    public final void Init() throws FileNotFoundException,IOException
    {
        // Takes JVM system properties, so watt.* settings given that way apply.
        Init(null, null, System.getProperties());
    }

    /**
     * The facility must lie in 1 to the bitset size, 128 here. Adding a number again replaces its
     * mnemonic and gives it a fresh, empty code map, dropping codes added earlier. A null
     * facilityString throws.
     */
    public void addFacility(int facility, String facilityString)
        throws IllegalArgumentException, Exception
    {
        if( !(facility >= 1 && facility <= gLogFacility.size()) )
            throw new IllegalArgumentException();

        synchronized( gFacilityMap )
        {
            FacilityInfo facinfo = new FacilityInfo(facilityString.trim(), null);
            gFacilityMap.put(facility, facinfo);
        }
        try
        {
            Map map = new Hashtable( 10 );
            synchronized( gLogStringMap )
            {
                gLogStringMap.put(facility, map);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * The facility must already have a code map, from addFacility or the dictionary, or "No Such
     * Facility" is thrown. An existing code is overwritten, and log uses the message as a
     * MessageFormat pattern.
     */
    public void addErrorCode(int facility, int errorCode, int severity, String formatMessage)
        throws IllegalArgumentException, Exception
    {
        if(errorCode < 0 || severity < 0 ||
          !(facility >= 1 && facility <= gLogFacility.size()))
            throw new IllegalArgumentException();

        Map facMap = null;
        synchronized( gLogStringMap )
        {
            facMap = (Hashtable) gLogStringMap.get(facility);

            if( facMap == null )
            {
                throw new Exception("No Such Facility");
            }

            LogStringInfo LogInfo = new LogStringInfo();
            LogInfo.gSeverity = severity;
            LogInfo.gLogString = formatMessage;
            facMap.put(errorCode, LogInfo);
        }
    }

    /**
     * Drops this trace from the shared registry so rotate no longer reaches it; errors are
     * ignored.
     */
    protected void finalize()
    {
        try
        {
            synchronized( gOpenedFiles )
            {
                gOpenedFiles.remove(this.getLogFile());
            }
            super.finalize();
        }
        catch (Throwable t) {}
    }

    //convert severity level to its mnemonic
    protected String getSeverityAsStr(int severity)
    {
        // Severities 6 to 10 share the "VERB" mnemonic; anything outside 0 to 10 yields null.
        if( severity < 0 || severity > VERBOSE6 )
            return null;
        else if( severity > VERBOSE )
            severity = VERBOSE;
        return SEVERITY_STRING[severity];
    }

    /** Set the stream for the log */
    public void setLogStream(OutputStream stream)
    {
        try
        {
            // The standard console streams are never closed, because closing them would silence
            // the whole process; nor is the server's debug stream, unless this is the server trace.
            if( log != System.out && log != System.err && (this == Debug.dbg || !isLogToServerStream()) )
                log.close();
        }
        catch( Exception e ) {}
        // The new stream is taken even if closing the old one failed.
        log = stream;
    }

    public OutputStream getLogStream()
    {
        return log;
    }

    /** Get the log file */
    public String getLogFile()
    {
        return logFile;
    }

    /** Set the log file */
    public void setLogFile(String file)
    {
        // The name is stored before the checks; null, "none" in any case, or "-" route output to
        // System.out with logToFile false.
        logFile = file;
        if( file == null  )
        {
            logToFile = false;
            setLogStream(System.out);
            return;
        }
        if (file.equalsIgnoreCase("none") || file.equals("-") )
        {
            logToFile = false;
            setLogStream(System.out);
            return;
        }
        try
        {
            File f = new File(file);
            // Checked before opening, since opening in append mode creates the file.
            gOutFileCreated = !f.exists();
            setLogStream(new FileOutputStream(file, true));
            logToFile = true;
            // Writes the date mark line to the newly opened file.
            writeInitLine();
            // Registration keys on the path, so a second trace on the same path replaces the first
            // in the registry.
            synchronized ( gOpenedFiles )
            {
                gOpenedFiles.put( this.getLogFile(), this );
            }
        }
        catch (Exception e)
        {
            // On failure the name is cleared and output falls back to the console.
            logFile = null;
            logToFile = false;
            setLogStream(System.out);
        }
    }

    protected void writeInitLine()
    {
        dateMark();
    }

    public boolean isLogToConsole()
    {
        return (log != null && (log == System.out || log == System.err));
    }

    /** Set logging to standard output (from a file) */
    public void setLogToConsole()
    {
        setLogStream(System.out);
        // The pattern switch happens only when the server stream is itself System.out, because
        // only then does this check see this trace as on the server stream.
        if(isLogToServerStream())
        {
            synchronized(gMsgFmt)
            {
                gMsgFmt.applyPattern(Debug2.getLogOutputFormat());
            }
        }
    }

    public boolean isLogToServerStream()
    {
        // True when this trace shares the very stream object of Debug.dbg; print, getMsgNum and
        // incrementMsgNum then defer to Debug2 and Debug.dbg when Debug2 is enabled.
        return (log != null && log == Debug.dbg.log);
    }

    /** Set logging to use server's debug stream (File or Console) */
    public void setLogToServerStream()
    {
        // Adopts the pattern from Debug2 so lines match the server's layout.
        setLogStream(Debug.dbg.log);
        synchronized(gMsgFmt)
        {
            gMsgFmt.applyPattern(Debug2.getLogOutputFormat());
        }
    }

    /** Get a datestamp */
    public String getDateStamp()
    {
        // A null or invalid custom format falls back to DEFAULT_DATE_FORMAT.
        try
        {
            if( gDateFormat != null )
            {
                return DateTimeDT.currentDate(gDateFormat, null);
            }
        }
        catch (Exception e) {}
        return DateTimeDT.currentDate(DEFAULT_DATE_FORMAT, null);
    }

    /** Set the level of server messages logged */
    public synchronized void setLevel(String lvl)
    {
        // A non-numeric value leaves the level unchanged.
        try
        {
            level = Integer.valueOf(lvl).intValue();
        }
        catch (NumberFormatException e) {}
    }

    /** Set the level of server messages logged */
    public synchronized void setLevel(int lvl)
    {
        level = lvl;
    }


    public int getLevel()
    {
        return level;
    }

    /** Put a datestamp in the log */
    public void dateMark()
    {
        // Swaps in the short pattern "{4}  {1}  {3}" for one line, such as "00001A  -----------
        // <date stamp>", then restores the previous one. It is written at CRITICAL, so it appears
        // at any level except OFF.
        String outFormat = getLogOutputFormat();
        setLogOutputFormat("{4}  {1}  {3}");
        try
        {
            WriteLog(LOG_MSG, CRITICAL, FAC_ENABLED, "-----------", getDateStamp());
        }
        catch (Exception e)
        {
        }
        setLogOutputFormat(outFormat);
    }


    /// Routines for ADF Trace API compatibility ///
    public void log(int lvl, String msg)
    {
        // ADF-style overloads: lvl is the severity, facility selection is not consulted, and
        // exceptions are swallowed.
        try
        {
            WriteLog(LOG_MSG, lvl, FAC_ENABLED, DASHES, msg);
        }
        catch (Exception ex)
        {
        }
    }

    public void log(int lvl, Throwable e, String msg)
    {
        try
        {
            WriteLog(LOG_MSG, lvl, FAC_ENABLED, DASHES, msg);
            // The stack trace goes to standard error only when the level exceeds VERBOSE.
            if( getLevel() > VERBOSE )
            {
                e.printStackTrace();
            }
        }
        catch( Exception ex )
        {
        }
    }

    public void log(int lvl, String func, String msg)
    {
        try
        {
            // func is padded with dashes, cut to six characters and upper-cased: "io" gives
            // "IO----" and "database" gives "DATABA". A null func ends in the swallowed exception
            // and nothing is written.
            String pad = DASHES;
            int l = func.length() < pad.length() ? pad.length() - func.length() : 0;
            String fac = func + pad.substring(0, l);
            WriteLog(LOG_MSG, lvl, FAC_ENABLED, fac.substring(0, 6).toUpperCase(), msg );
        }
        catch (Exception ex)
        {
        }
    }


    /** Print a message */
    protected void print(String msg)
    {
        // Writes without a line separator. Console streams use the log encoding and files use the
        // log-file encoding; a null encoding means the platform default. If the write fails, the
        // text goes to standard error.
        String enc = isLogToConsole() ? EncUtil.getLogEncoding() : EncUtil.getLogFileEncoding();
        try
        {
            synchronized( log )
            {
                if( enc == null )
                    log.write(msg.getBytes());
                else
                    log.write(msg.getBytes(enc));
            }
        }
        catch (IOException e)
        {
            System.err.println(msg);
        }
    }

    /** Print a message */
    protected void print( int lvl, String msg)
    {
        // Under Debug2 with the shared server stream, Debug2 writes the line; otherwise the line
        // plus separator is encoded as in print(String).
        if (Debug2.isEnabled() && isLogToServerStream())
        {
            Debug2.write(msg);
            return;
        }
        String enc = isLogToConsole() ? EncUtil.getLogEncoding() : EncUtil.getLogFileEncoding();
        try
        {
            synchronized( log )
            {
                if( enc == null )
                    log.write((msg + sep).getBytes());
                else
                    log.write((msg + sep).getBytes(enc));
            }
        }
        catch (IOException e)
        {
            System.err.println(msg);
        }
    }

    /**
     * Pads the passed in msg string with spaces so it's width characters long.
     * If the string's length exceeds width, truncate it with an ellipsis.
     */
    protected String pad(String msg, int width)
    {
        // Short text is padded with spaces to width, which works only while width minus the length
        // is at most 23. Longer text keeps width-3 characters plus "...", e.g. "abcdefgh" at width
        // 6 becomes "abc...".
        int l = msg.length();

        if (l <= width)
        {
            return msg + SPACES.substring(0, width - l);
        }
        else
        {
            return msg.substring(0, width - 3) + "...";
        }
    }

    /** Get a message, but convert the null character to underscores */
    protected String proc(String msg)
    {
        return msg == null? "" : msg.replace('\0', '_');
    }

    /** Return the current num as a formatted string */
    protected String num()
    {
        // Example: number 42 gives "42) " followed by three spaces, which keeps the text after it
        // aligned for numbers up to five digits.
        String ns = Integer.toString(getMsgNum());
        int l = ns.length() < NUM_WIDTH ? NUM_WIDTH - ns.length() : 0;
        return ns + ") " + SPACES.substring(0, l);
    }

    protected String hexNum()
    {
        // Upper-case hex, zero-padded to six digits: 26 gives "00001A" and 255 gives "0000FF".
        String ns = Integer.toHexString(getMsgNum()).toUpperCase();
        int l = ns.length() < ZEROS.length() ? ZEROS.length() - ns.length() : 0;
        return ZEROS.substring(0, l) + ns;
    }


    /** Increment the current message number */
    protected synchronized void incrementMsgNum()
    {
        // Uses the same test as getMsgNum, so the counter shown is the counter incremented.
        if( Debug2.isEnabled() && isLogToServerStream() )
            Debug.dbg.msgnum++;
        else
            msgnum++;
    }

    public boolean isEnabled()
    {
        return gEnabled;
    }

    /** Get the current message number */
    protected int getMsgNum()
    {
        return (Debug2.isEnabled() && isLogToServerStream()) ? Debug.dbg.msgnum : msgnum;
    }

    /** Busy wait for n milliseconds */
    public void wait(int millis)
    {
        // Busy-waits by spinning on the clock; zero or negative values return at once. An int
        // argument selects this overload rather than Object.wait(long), so no monitor is needed.
        long startMillis = System.currentTimeMillis();
        long endMillis = startMillis + millis;

        while (System.currentTimeMillis() < endMillis) ;
    }

    /** Wait until the user presses enter */
    public void waitForEnter()
    {
        try
        {
            // Discards typed-ahead input first so an earlier Enter does not end the wait, then
            // blocks for one byte and drains the rest of the line.
            while (System.in.available() != 0)
            {
                System.in.read();
            }
            System.in.read();
            while (System.in.available() != 0)
            {
                System.in.read();
            }
        }
        catch (IOException e)
        {
        }
    }

    /** Dump a stack trace to standard error */
    public void printStackTrace()
    {
        (new Exception()).printStackTrace();
    }

    //Schedule a daily server log rotation
    public void scheduleLogRotate()
    {
        // At most one scheduler per instance; the first run comes at the delay from
        // getTimeUntilFirstRecycle and later runs come every getInterval milliseconds. Failures
        // are swallowed.
        if( gArchiveScheduler != null )
            return;
        try
        {
            gArchiveScheduler = new Cron(2, 2, "Trace File Archive Daemon");
            CronJob job =
                   new CronJob( "Trace File Archive Job", new ArchiveJob( this ),
                                System.currentTimeMillis() + getTimeUntilFirstRecycle(),
                                getInterval() );

            gArchiveScheduler.scheduleTask( job );

        }
        catch (Exception ex)
        {
        }
    }

    public static long getTimeUntilFirstRecycle()
    {
        //check for test property
        //if nothing reset to a whole day.
        GregorianCalendar now = new GregorianCalendar();
        // Milliseconds to the next midnight at minute precision: at 22:15 that is ((24-22-1)*60 +
        // (60-15)) * 60000, i.e. 105 minutes or 6300000. Seconds are ignored.
        int tillTomorrow = ((24 - now.get(Calendar.HOUR_OF_DAY) - 1) * 60 + (60 - now.
                       get(Calendar.MINUTE))) * 60000;
        // This override is taken as milliseconds as given, unlike the interval property, which is
        // in minutes; an unparseable value keeps the computed delay.
        String test = Config.getProperty("watt.server.logRotateFirstInterval");
        int testinterval = 0;
        if (test != null)
        {
            try
            {
                testinterval = Integer.valueOf(test);
                tillTomorrow = testinterval;
            }
            catch (NumberFormatException ff)
            {}
        }
        return tillTomorrow;
    }

    public static long getInterval()
    {
        // 86400000 ms is one day. A value of 30 in watt.server.statsLogRotateInterval gives 30 *
        // 60 * 1000 = 1800000 ms.
        long interval = 86400000;
        String test = Config.getProperty("watt.server.statsLogRotateInterval");
        long testinterval = 0;
        if (test != null)
        {
            try
            {
                testinterval = Integer.valueOf(test).intValue(); //min
                interval = testinterval * 60 * 1000; //convert to millis
            }
            catch (NumberFormatException ff)
            {}
        }
        return interval;
    }

}
