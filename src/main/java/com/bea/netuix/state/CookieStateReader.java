/*
 * Rebuilds a portal's view state from a chain of request cookies and passes it to the inherited
 * setupViewState. The constructor first takes a portal name from the last segment of the request
 * URI. It then reads cookie "PortalState_<name>0", whose value is a count of further cookies, then
 * "||", then the first chunk. Cookies 1 through that count are appended in order, and the joined
 * text is URL-decoded. A missing chunk or a missing count prefix yields a null state string.
 */
package com.bea.netuix.state;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.util.PortalExtensions;
import com.bea.p13n.util.debug.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CookieStateReader extends URLStateReader implements CookieStateDefines {

  private static final Debug debug = Debug.getInstance(CookieStateReader.class);
  private String portalName;

  public CookieStateReader(UIContext context) {
    if (debug.ON) debug.out("created a CookieStateReader");

    HttpServletRequest request = context.getServletRequest();
    // The portal name must be set before composing, because every state cookie name embeds it.
    setupPortalName(request);
    String stateString = composeStateString(request);
    setupViewState(stateString);

  }

  private void setupPortalName(HttpServletRequest request) {

    String uri = request.getRequestURI();
    int lastSlashIndex = uri.lastIndexOf('/');

    if (lastSlashIndex < 0)
      lastSlashIndex = uri.lastIndexOf('\\');

    if (PortalExtensions.uriHasPortalExtension(uri)) {
      int dotIndex = uri.lastIndexOf('.');

      // For example, if uriHasPortalExtension is true for "/app/home.portal", the name is "home";
      // otherwise the whole last segment is kept.
      portalName = uri.substring(lastSlashIndex + 1, dotIndex);
    } else
      portalName = uri.substring(lastSlashIndex + 1);

  }

  private String composeStateString(HttpServletRequest request) {

    String returnVal = null;

    Cookie[] cookies = request.getCookies();

    if (cookies != null) {
      Map<String, String> cookieMap = makeCookieMap(cookies);
      String firstStateCookieVal = cookieMap.get("PortalState_" + portalName + '0');

      if (firstStateCookieVal != null) {
        int stateCountSepIndex = firstStateCookieVal.indexOf("||");

        // Requiring the separator past index 0 means at least one count character precedes "||"; a
        // value starting with "||" or lacking it leaves the result null.
        if (stateCountSepIndex > 0) {
          // Example: "2||abc" gives a count of 2 and a first chunk of "abc", so cookies ending in
          // 1 and 2 are appended after it.
          int stateCookieCount = Integer.valueOf(firstStateCookieVal.substring(0, stateCountSepIndex)).intValue();
          String firstValue = firstStateCookieVal.substring(stateCountSepIndex + "||".length());

          returnVal = composeFromExtraCookies(firstValue, stateCookieCount, cookieMap);
        }
      } else if (debug.ON) {
        debug.out("no metaStateCookie found");
      }


    }

    if (returnVal != null) {
      try {
        // Decoding happens only after all chunks are joined, so a percent escape split across two
        // cookies still decodes correctly.
        returnVal = URLDecoder.decode(returnVal, enc);
      } catch (UnsupportedEncodingException e) {
        // On this failure returnVal keeps the joined, undecoded text.
        NetUIxLoggerFactory.getLogger().unsupportedEncodingException(returnVal);
      }
    }

    if (debug.ON) debug.out("composed state string in CookieStateReader:  " + returnVal);

    return returnVal;

  }

  private String composeFromExtraCookies(String firstValue, int stateCookieCount, Map<String, String> cookieMap) {

    StringBuilder stateBuffer = new StringBuilder();
    stateBuffer.append(firstValue);

    // A count of 0 means the first cookie held the whole state.
    if (stateCookieCount > 0) {
      for (int i = 0; i < stateCookieCount; i++) {
        String currentCookieValue = cookieMap.get("PortalState_" + portalName + (i + 1));

        if (currentCookieValue == null) { // if the currentCookie is missing, return null so that no partial state will be given to the parser
          return null;
        }

        stateBuffer.append(currentCookieValue);
      }
    } else {
      return stateBuffer.toString();
    }

    return stateBuffer.toString();

  }

  private Map<String, String> makeCookieMap(Cookie[] cookies) {

    Map<String, String> cookieMap = new HashMap<String, String>();

    for (int i = 0; i < cookies.length; i++) {
      Cookie currentCookie = cookies[i];
      // If the request carries two cookies with the same name, the later one in the array wins.
      cookieMap.put(currentCookie.getName(), currentCookie.getValue());
    }

    return cookieMap;

  }
}
