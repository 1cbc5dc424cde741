/*
 * Parses one cookie header string into a cookie, matches it against request URLs and other
 * cookies, and turns it back into a request cookie string. The constructor splits on ";" and keeps
 * the first name/value pair in values and name, while later pairs fill the attribute fields.
 * match(URL) checks path prefix and domain, and match(HttpCookie) compares identity fields.
 * updateFrom merges a newer cookie with the same identity, and cookieString or toString render the
 * result.
 */
package com.wm.net;

import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class HttpCookie implements Serializable
{

	private static final long    serialVersionUID	= 1;
	public static final String quot           = "\"";
	public static final int NETSVC0010	= 10;

	public String name;
	public String domain;
	public String path;
	public String expires;
	public String maxage;
	public String version;
	public String comment;
	public String secure;
	public String clientId;	

	/**
	 * Parsing stores only the first pair here, but updateFrom may merge in further keys from other
	 * cookies.
	 */
	public Hashtable<String, String>	values = new Hashtable<String, String>();

	public HttpCookie ( String cookie, URL url)
	{

		int num = 0;
		StringTokenizer st;


		st = new StringTokenizer(cookie,";");
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			int div = token.indexOf('=');
			// A bare attribute such as "secure" gets "=" appended, so it parses with an empty
			// value and secure becomes "" rather than staying null.
			if (div < 0)
			{
				token += '=';
				div = token.indexOf('=');
			}
			// div of 0 means the token starts with "=", so a pair with an empty name is skipped.
			if (div > 0)
			{
				String tname = token.substring(0,div).trim();
				String tval = token.substring(div+1).trim();
				// Only the first pair is the cookie itself; later pairs are attributes matched
				// case-insensitively, and unknown names are dropped.
				if(num++==0){
				  values.put(tname,tval);          
				  name = tname;
				}else{
				  if (tname.equalsIgnoreCase("path"))
				    path = tval;
				  else if (tname.equalsIgnoreCase("version"))
				    version = tval;
				  else if (tname.equalsIgnoreCase("domain"))
				    domain = tval;
				  else if (tname.equalsIgnoreCase("expires"))
				    expires = tval;
				  else if (tname.equalsIgnoreCase("max-age"))
				    maxage = tval;
				  else if (tname.equalsIgnoreCase("comment"))
				    comment = tval;
				  else if (tname.equalsIgnoreCase("secure"))
				    secure = tval;
				}
			}
		}

		// The domain falls back to the request host when it is absent or when the host does not
		// fall within it.
		if ((domain == null)&&(url!=null))
			domain = url.getHost();
		else if ((url != null) && !domainMatches(url.getHost(), domain))
			domain = url.getHost();
		if (path == null)
			path = "/";
	}

	public HttpCookie ( String cookie, URL url, String clientId)
	{
		this(cookie,url);
		this.clientId = clientId;
	}


	public boolean match ( HttpCookie check)
	{
		boolean match = true;

		// Domain is compared exactly and case-sensitively, while a null path, name or clientId in
		// check matches anything.
		if (!check.domain.equals(domain))
			match = false;

		if ((match)&&(check.path != null)&&(!check.path.equals(path)))
			match = false;

		if ((match)&&(check.name != null)&&(!check.name.equals(name)))
			match = false;

		if ((match)&&(check.clientId != null)&&(!check.clientId.equals(clientId)))
			match = false;

		return match;
	}

	public boolean match ( URL url)
	{
		String host, file;
		int loc;

		if (path == null)
			return false;

		if (domain == null)
			return false;

		host = url.getHost();
		file = url.getFile();

		// path must be a prefix of the URL file: path "/a" matches "/a/b" and also "/abc", but not
		// "/x/a".
		loc = file.indexOf(path);
		if (loc!=0)
			return false;

		return domainMatches(host, domain);
	}

	private static boolean domainMatches(String host, String domain)
	{
		if (host == null || domain == null)
			return false;
		String h = host.toLowerCase(Locale.ROOT);
		String d = domain.toLowerCase(Locale.ROOT);
		if (d.startsWith("."))
			d = d.substring(1);
		if (d.length() == 0)
			return false;
		return h.equals(d) || h.endsWith("." + d);
	}

	public synchronized boolean updateFrom ( HttpCookie match)
	{
		String key, val;
		boolean saveCookie = true;
		Enumeration<String> x      = null;

		// A max-age of "0" means deletion: nothing is copied, and false tells the caller not to
		// keep the cookie. Name, domain and path never change here.
		if((match.maxage != null)&&(match.maxage.equals("0")))
		{
			//cookie is to be removed.No point in adding this cookie to table 
			saveCookie = false;
		}
		else
		{               
			expires  = match.expires;
			comment  = match.comment;
			maxage   = match.maxage;
			secure   = match.secure;

			JournalLogger.logDebugPlus(6, NETSVC0010,
						64, match.toString());

			x = match.values.keys();
			while ( x.hasMoreElements() )
			{
				key = x.nextElement();
				val = match.values.get(key);
				if (val != null)
					values.put(key, val);
			}
		}
		return saveCookie;
	}

	public boolean isExpired() {
		boolean expired = ((maxage != null)&&(maxage.equals("0")));

		return expired;
	}

	public String cookieString()
	{
		StringBuffer 	sb = new StringBuffer(60);
		int cookiesFound = 0;

		Enumeration<String> x = values.keys();
		while ( x.hasMoreElements() )
		{
			String key = x.nextElement(),
			val = values.get(key);

			if ( val != null && val.length() > 0 ) 
			{
				if (sb.length()>0)
					sb.append("; ");
				sb.append(key);
				sb.append("=");
				if(version != null)
					sb.append(quot);
				sb.append(val);
				if(version != null)
					sb.append(quot);
				cookiesFound++;
			}
			else {
				if (sb.length()>0)
					sb.append("; ");
				sb.append(key);
				sb.append("=");
			}
		}

		// $Path and $Domain are added only for versioned cookies and are quoted like the values.
		// For example, SID=abc with version "1" and path "/" gives SID="abc"; $Path="/".
		if(path != null && version != null)
		{
			sb.append("; $Path=");
			if(version != null)
				sb.append(quot);
			sb.append(path);
			if(version != null)
				sb.append(quot);
		}

		if(domain != null && version != null)
		{
			sb.append("; $Domain="); 
			if(version != null)
				sb.append(quot);
			sb.append(domain);
			if(version != null)
				sb.append(quot);
		}

		return sb.toString(); 
	}

	public String toString()
	{
		return Strings.cat(cookieString(), "; path=", path, "; domain=", domain);
	}
}
