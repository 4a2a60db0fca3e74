/*
 * Writes the encoded view state as the cookie chain that CookieStateReader reassembles. The
 * constructor captures the context, the default expiry and the portal name, which it derives from
 * the URI the same way the reader does. commit encodes the state once and splits it into chunks of
 * 2000 characters. Cookie 0 carries "<extra count>||<first chunk>" and cookies 1..n carry the
 * rest, all with the same max age.
 */
package com.bea.netuix.state;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.util.PortalExtensions;
import com.bea.p13n.util.debug.Debug;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieStateWriter extends URLStateWriter implements CookieStateDefines {

  private static final Debug debug = Debug.getInstance(CookieStateWriter.class);
  private StringBuilder stateBuffer;
  private UIContext context;
  /**
   * Guards commit so encoding and cookie writing happen at most once per writer.
   */
  private boolean commited = false;
  /**
   * A negative max age makes the servlet container send a cookie that lasts only for the browser
   * session; the constructor replaces this with the context default.
   */
  private int expiresSeconds = -1;
  private String portalName;

  public CookieStateWriter(UIContext context) {
    super(context);

    if (debug.ON) debug.out("created a CookieStateWriter");

    this.context = context;
    expiresSeconds = context.getDefaultStateExpiresSeconds();
    setupPortalName(context.getServletRequest());
  }

  public void commit() {
    // A second commit returns here, so it adds no duplicate cookies to the response.
    if (commited)
      return;

    commited = true;

    if (debug.ON) debug.out("commiting CookieStateWriter");

    HttpServletResponse response = context.getServletResponse();
    stateBuffer = new StringBuilder((String) encode());

    // Without a response the state is still encoded, but no cookies are sent.
    if (response != null)
      setCookies(response);

  }


  private void setupPortalName(HttpServletRequest request) {

    String uri = request.getRequestURI();
    int lastSlashIndex = uri.lastIndexOf('/');

    if (lastSlashIndex < 0)
      lastSlashIndex = uri.lastIndexOf('\\');

    int dotIndex = uri.lastIndexOf('.');

    if (PortalExtensions.uriHasPortalExtension(uri))
      portalName = uri.substring(lastSlashIndex + 1, dotIndex);
    else
      portalName = uri.substring(lastSlashIndex + 1);

  }

  private void setCookies(HttpServletResponse response) {

    // number of cookies needed after the first one, each holding up to 2000 characters
    int nCookies = (stateBuffer.length() - 1) / 2000;
    // Worked example: length 4500 gives (4499)/2000 = 2 extra cookies, so the chunks are [0,2000),
    // [2000,4000) and [4000,4500); length 2000 gives 0; length 0 gives -1/2000, which Java
    // truncates to 0.
    String firstCookieString;

    if (stateBuffer.length() <= 2000)
      firstCookieString = stateBuffer.toString();
    else
      firstCookieString = stateBuffer.substring(0, 2000);

    // The count comes first so the reader can find it by searching for the first "||".
    String metaCookieString = String.valueOf(nCookies) + "||" + firstCookieString;

    Cookie metaCookie = new Cookie("PortalState_" + portalName + '0', metaCookieString);

    metaCookie.setMaxAge(expiresSeconds);
    response.addCookie(metaCookie);

    if (stateBuffer.length() > 2000) {
      int start = 2000;
      int end;

      for (int i = 0; i < nCookies; i++) {
        end = start + 2000;

        // Clamps the last chunk, which may be shorter than 2000.
        if (end > stateBuffer.length())
          end = stateBuffer.length();

        String currentCookieString = stateBuffer.substring(start, end);
        // Chunk numbers start at 1 because suffix 0 is taken by the cookie that carries the count.
        Cookie currentCookie = new Cookie("PortalState_" + portalName + (i + 1), currentCookieString);

        currentCookie.setMaxAge(expiresSeconds);
        response.addCookie(currentCookie);

        start += 2000;
      }
    }
  }
}
