package com.wm.lang.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The services a document uses from its host: opening the streams of documents, DTDs and
 * external entities named by URL.
 */
public class HostServices {

  /**
   * Opens the resource; a string without a URL scheme is taken as a file path.
   */
  public InputStream getInputStream(String url) throws IOException {
    if (url == null) throw new IOException("null URL");
    // A string with no scheme is opened as a file, including a drive path such as C:\x.xml.
    if (!hasScheme(url)) return new FileInputStream(url);
    return new URL(url).openStream();
  }

  /**
   * Resolves a reference against a base URL or file path; the reference is returned unchanged
   * when it is absolute or there is no base.
   */
  public String resolve(String base, String reference) {
    if (reference == null || base == null || hasScheme(reference)) return reference;
    try {
      // A base without a scheme is a file path. It is made absolute first, so a relative base
      // resolves against the current directory.
      URI b = hasScheme(base) ? new URI(base) : new File(base).getAbsoluteFile().toURI();
      // Backslashes become slashes so Windows-style references resolve as URI paths. This
      // constructor quotes characters such as spaces.
      return b.resolve(new URI(null, null, reference.replace('\\', '/'), null)).toString();
    } catch (URISyntaxException e) {
      return reference;
    }
  }

  static boolean hasScheme(String s) {
    int colon = s.indexOf(':');
    // a single letter before the colon is a drive letter
    if (colon < 2) return false;
    for (int i = 0; i < colon; i++) {
      char c = s.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) return false;
    }
    return true;
  }
}
