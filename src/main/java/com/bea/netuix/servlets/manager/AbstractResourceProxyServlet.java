/*
 * Proxies a browser request to a target URL named by a request parameter, or, when WSRP resource
 * parameters are present, dispatches inside the web application to a portal path. Every HTTP
 * method enters through doGet or doPost. doPost buffers url-encoded bodies so that internalService
 * can forward them without the parameters that skipParameter rejects. internalService checks the
 * URL, opens the connection, sends headers, cookies and any body, then copies the upstream status,
 * headers and body back, optionally through rewriteResponse. Subclasses supply the target
 * parameter name, URL policy, timeouts, headers, cookies and rewriting through the abstract
 * methods. The static webappName is shared by all instances.
 */
package com.bea.netuix.servlets.manager;

import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.util.Closer;
import com.bea.netuix.util.ServletLifecycleListener;
import com.bea.netuix.util.ServletLifecycleService;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.consumer.resource.ResourceHeaders;
import com.bea.wsrp.proxy.ConnectionManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The WSRP resource proxy servlet.
 */
public abstract class AbstractResourceProxyServlet extends HttpServlet
{
  /** Accept any subtype */
  private static final String MIME_TYPE_WILD = "/*";

  /** Default character encoding */
  private static final String DEFAULT_ENCODING = "ISO-8859-1";

  /** Content type of url-encoded form bodies */
  private static final ContentType APPLICATION_X_WWW_FORM_URLENCODED;

  private static final long serialVersionUID = 3688502190838919734L;
  private static final Debug debug = Debug.getInstance(AbstractResourceProxyServlet.class);
  private static final ConsumerExceptionTextFormatter formatter = new ConsumerExceptionTextFormatter();

  /**
   * Parses a fixed literal; a ParseException is rethrown as IllegalStateException so class
   * initialization fails instead of leaving the final field unassigned.
   */
  static
  {
    try
    {
      APPLICATION_X_WWW_FORM_URLENCODED = new ContentType("application/x-www-form-urlencoded");
    }
    catch (ParseException e)
    {
      // should never happen
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * The name of the Web Application this servlet is configured in.
   */
  protected static String webappName;

  /**
   * Sets up the lifecycle listener, and performs additional initialization tasks.
   * 
   * @throws javax.servlet.ServletException when configuration problems are detected.
   */
  public void init() throws ServletException
  {
    // The listener runs reinitInternal again on lifecycle init and reinit events, not only at
    // servlet init.
    ServletLifecycleService
        .addServletLifecycleListener(this, new AbstractResourceProxyServlet.ServletLifecycleListenerImpl());
    reinitInternal(getServletContext());
  }

  /**
   * Writes the static webappName, so the most recent call from any instance or listener sets the
   * value that all instances log with.
   */
  private static void reinitInternal(ServletContext context) throws ServletException
  {
    webappName = ContainerServicesFactory.getContainerServices().getWebappServices().getWebAppName(context);

    debug.out("AbstractResourceProxyServlet.init: ", webappName);
  }

  protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
      throws ServletException, IOException
  {
    // A request carrying WSRP resource parameters is dispatched inside the web application instead
    // of being proxied.
    if (isUseOperation(request))
    {
      getResourceOperation(request, response);
    }
    else
    {
      // GET bodies are never filtered, so no buffer is passed and internalService sends no body
      // for GET.
      internalService(request, response, null);
    }
  }

  protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
      throws ServletException, IOException
  {
    if (isUseOperation(request))
    {
      getResourceOperation(request, response);
    }
    else
    {
      // Stays null for non-form bodies; internalService then streams those straight from the
      // request input stream.
      byte[] readInput = null;

      String contentType = request.getContentType();

      // Buffer url-encoded form bodies so that the parameters rejected by
      // skipParameter can be left out when the body is forwarded.
      if (contentType != null && !contentType.endsWith(MIME_TYPE_WILD)
          && APPLICATION_X_WWW_FORM_URLENCODED.match(contentType))
      {
        ServletInputStream inputStream = request.getInputStream();

        if (inputStream != null)
        {
          // A length of -1 means the client sent no Content-Length, so at most 8192 bytes are
          // buffered in that case.
          int contentLength = request.getContentLength();
          if (contentLength == -1)
          {
            contentLength = 8192;
          }
          ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength);
          // Marking before reading and resetting afterwards lets the body be read again, for
          // example when the container parses form parameters for the getParameter calls in
          // internalService.
          inputStream.mark(contentLength);

          for (int i = 0; i < contentLength; i++)
          {
            int c = inputStream.read();
            // Only positive byte values are copied; the loop ends at end of stream (-1) and also
            // at a zero byte.
            if (c > 0)
            {
              baos.write((byte) c);
            }
            else
            {
              break;
            }
          }

          inputStream.reset();

          readInput = baos.toByteArray();
        }
      }

      internalService(request, response, readInput);
    }
  }

  /**
   * Name of the request parameter that holds the URL to proxy; isUseOperation also reads it.
   */
  protected abstract String getTargetUrlParam();

  /**
   * Returning false makes internalService answer 401 and log the client's remote address with the
   * URL.
   */
  protected abstract boolean isUrlAllowed(String targetUrl, HttpServletRequest request);

  /**
   * Both timeouts are passed unchanged to ConnectionManager.getConnection.
   */
  protected abstract int getConnectionEstablishmentTimeoutMSecs();

  protected abstract int getConnectionTimeoutMSecs();

  /**
   * Receives each form parameter name, decoded with the request encoding; returning true drops
   * that name and its value from the forwarded body.
   */
  protected abstract boolean skipParameter(String name);

  /**
   * The returned headers are set on the outgoing connection before any body is written.
   */
  protected abstract ResourceHeaders getPassThroughHeaders(HttpServletRequest request,
      ServletContext context, String targetUrl);

  protected abstract void sendPortletCookies(URL url, HttpServletRequest request,
      HttpServletResponse response, HttpURLConnection connection, String windowLabel);

  /**
   * The content type may be null when the upstream response has no Content-Type header.
   */
  protected abstract boolean needToRewriteResponse(HttpServletRequest request,
      HttpServletResponse response, ContentType contentType) throws IOException;

  protected abstract void rewriteResponse(InputStream input, HttpServletResponse response,
      String windowLabel, HttpServletRequest request, ServletOutputStream servletOutputStream)
      throws IOException;

  /**
   * Each failure before the upstream response is read calls sendError and returns, so no step
   * after it runs for that request.
   */
  private void internalService(HttpServletRequest request, HttpServletResponse response,
      byte[] readInput)
  {
    String targetUrlParam = getTargetUrlParam();

    String targetUrl = request.getParameter(targetUrlParam);

    if (targetUrl == null)
    {
      sendError(null, formatter.noTargetUrlToProxy(targetUrlParam),
          HttpServletResponse.SC_BAD_REQUEST, response);
      return;
    }

    // May be null; it is passed on to the cookie and rewrite hooks.
    String windowLabel = request.getParameter("_windowLabel");

    if (debug.ON)
    {
      debug.out("Target: " + targetUrl);
    }

    if (!isUrlAllowed(targetUrl, request))
    {
      try
      {
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED,
            formatter.notAllowedResourceURL(targetUrl));
        ConsumerLogger.notAllowedResourceURL(webappName, request.getRemoteAddr(), targetUrl);
      }
      catch (IOException ioe)
      {
        if (debug.ON)
        {
          debug.out(ioe);
        }
      }
      return;
    }

    URL url;

    try
    {
      url = new URL(targetUrl);
    }
    catch (MalformedURLException mue)
    {
      sendError(mue, formatter.resourceURLMalformed(targetUrl), HttpServletResponse.SC_BAD_REQUEST,
          response);
      return;
    }

    HttpURLConnection connection;

    try
    {
      connection = ConnectionManager.getConnection(url, this.getConnectionEstablishmentTimeoutMSecs(),
          this.getConnectionTimeoutMSecs());
    }
    catch (IOException ioe)
    {
      sendError(ioe, formatter.errorConnectingToHost(url.getHost(), url.getPort(), targetUrl),
          HttpServletResponse.SC_NOT_FOUND, response);
      return;
    }

    connection.setDoInput(true);

    String method = request.getMethod();

    try
    {
      // HttpURLConnection throws ProtocolException for a method it does not support, which is
      // answered with 400.
      connection.setRequestMethod(method);

      ResourceHeaders passThroughHeaders = getPassThroughHeaders(request, getServletContext(),
          targetUrl);

      sendRequestHeaders(passThroughHeaders, connection);

      // Check if there are any portlet specific cookies and send them along.
      sendPortletCookies(url, request, response, connection, windowLabel);
    }
    catch (ProtocolException pe)
    {
      sendError(pe, formatter.httpMethodNotSupportedForResource(method, url.getHost(),
          url.getPort(), targetUrl), HttpServletResponse.SC_BAD_REQUEST, response);
      return;
    }

    String methodUC = method.toUpperCase();

    // HEAD, TRACE, POST, PUT and any other method reach the body-sending block; only GET, DELETE
    // and OPTIONS skip it.
    if (!"GET".equals(methodUC) && !"DELETE".equals(methodUC) && !"OPTIONS".equals(methodUC))
    {
      ServletInputStream inputStream = null;
      OutputStream outputStream = null;

      try
      {
        if (debug.ON)
        {
          String existingCookies = connection.getRequestProperty("Cookie");
          if (existingCookies != null)
            debug.out("Sending the following Cookies: " + existingCookies);
        }

        // setDoOutput must be called before getOutputStream, or the connection refuses to open an
        // output stream.
        connection.setDoOutput(true);
        outputStream = connection.getOutputStream();

        // The encoding is used only to turn parameter names into strings for skipParameter; the
        // forwarded bytes themselves are not re-encoded.
        String enc = request.getCharacterEncoding();

        if (enc == null)
        {
          enc = DEFAULT_ENCODING;
        }

        String contentType = request.getContentType();

        // For url-encoded bodies, the input buffered in doPost is forwarded
        // without the parameters rejected by skipParameter. Any other body
        // (including one without a content type or with a wildcard type) is
        // copied as-is.
        if (contentType != null && !contentType.endsWith(MIME_TYPE_WILD)
            && APPLICATION_X_WWW_FORM_URLENCODED.match(contentType))
        {
          // Null when doPost found no input stream, in which case no body bytes are written.
          if (readInput != null)
          {
            // Example: body "a=1&skip=2&b=3" with skipParameter true only for "skip" is forwarded
            // as "a=1&b=3". The '&' after "1" is written with the kept value, while the '&' after
            // "2" is dropped with the skipped value.
            int nameStart = 0;

            // Flag to indicate if we are looking at parameter names or
            // not. Parameters are separated by & and each name is
            // delimited by = (unless no value is provided as in the
            // following example: ?att1&att2=3&att3).
            boolean inName = true;

            // Whether the current parameter is being left out.
            boolean skipValue = false;

            for (int i = 0; i < readInput.length; i++)
            {
              byte b = readInput[i];

              if (inName)
              {
                if (b == '=' || b == '&')
                {
                  inName = false;

                  // Let the subclass decide whether to leave the
                  // parameter out.
                  if (i > nameStart)
                  {
                    String name = new String(readInput, nameStart, i - nameStart, enc);
                    skipValue = skipParameter(name);
                  }
                  else
                  {
                    skipValue = false;
                  }

                  if (!skipValue)
                  {
                    // If the delimiter is &, simply flush
                    // this parameter name with the &;
                    // otherwise, flush the = and prepare
                    // to flush the value in the next loop;
                    // in either case, avoid re-encoding
                    // the name and using a different
                    // character encoding to do it.
                    for (int j = nameStart; j <= i; j++)
                    {
                      outputStream.write(readInput[j]);
                    }
                  }

                  // After a name with no value, the '&' starts the next name at once, so the loop
                  // stays in name mode.
                  if (b == '&')
                  {
                    inName = true;
                    nameStart = i + 1;
                  }
                }
              }
              // else
              // we're dealing with values now (up to the next &)
              else
              {
                // The '&' that ends a value is written or dropped together with that value.
                if (b == '&')
                {
                  inName = true;
                  nameStart = i + 1;
                }
                if (!skipValue)
                {
                  outputStream.write(b);
                }
              }
            }
          }
        }
        else
          // we're dealing with something different than the urlencoded
          // name/value pairs; just pass data along
        {
          // Non-form bodies are copied byte for byte, without any buffering limit.
          inputStream = request.getInputStream();

          BufferedInputStream bis = new BufferedInputStream(inputStream);

          int b;

          while ((-1 != (b = bis.read())))
          {
            outputStream.write(b);
          }

          outputStream.flush();
        }
      }
      catch (IOException ioe)
      {
        sendError(ioe,
            formatter.errorWhileSendingRequestBodyForResource(url.getHost(), url.getPort(),
                targetUrl), HttpServletResponse.SC_INTERNAL_SERVER_ERROR, response);
        return;
      }
      finally
      {
        Closer.close(inputStream);
        Closer.close(outputStream);
      }
    }

    InputStream inputStream = null;
    ServletOutputStream servletOutputStream = null;

    // Stays -1 if getResponseCode itself throws, which sends the error handler to the 500 branch.
    int responseCode = -1;

    try
    {
      // The status is read before getInputStream because HttpURLConnection throws from
      // getInputStream for 4xx and 5xx responses. Those statuses then reach the catch block with
      // responseCode already set.
      responseCode = connection.getResponseCode();
      inputStream = connection.getInputStream();

      ContentType contentType = getContentType(connection);

      if (debug.ON)
      {
        debug.out("Content length: " + connection.getContentLength());
      }

      // Headers are copied before the status and body decisions, so they are also present on a 304
      // reply.
      transferResponseHeaders(connection, response);

      if (debug.ON)
      {
        debug.out("Response code: " + responseCode);
      }

      BufferedInputStream bis = new BufferedInputStream(inputStream);

      if (HttpServletResponse.SC_NOT_MODIFIED == responseCode)
      {
        if (debug.ON)
        {
          debug.out("*** Resource has not been modified ***");
        }

        response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
      }
      else if ((connection.getContentLength() == -1) || (connection.getContentLength() > 0))
      {
        servletOutputStream = response.getOutputStream();

        if (needToRewriteResponse(request, response, contentType))
        {
          rewriteResponse(bis, response, windowLabel, request, servletOutputStream);
        }
        else
        {
          // Content-Length is set only on the unrewritten path, since rewriting can change the
          // body size and transferResponseHeaders never copies it.
          response.setContentLength(connection.getContentLength());

          int b = -1;

          while ((b = bis.read()) != -1)
          {
            servletOutputStream.write(b);
          }
        }

        response.flushBuffer();
      }
    }
    catch (Throwable t)
    {
      if (debug.ON)
      {
        debug.out(t);
      }

      try
      {
        // reset clears the copied headers and any buffered body; if the response is already
        // committed it throws IllegalStateException, which is caught below.
        response.reset();

        // Example: an upstream 404 makes getInputStream throw with responseCode 404, so the client
        // gets 404 with the upstream message. A failure with a status below 400 becomes 500.
        if (responseCode >= HttpServletResponse.SC_BAD_REQUEST)
        {
          sendError(t, connection.getResponseMessage(), responseCode, response);
          return;
        }
        else
        {
          sendError(t, formatter.errorReadingResponseForResource(url.getHost(), url.getPort(),
              targetUrl), HttpServletResponse.SC_INTERNAL_SERVER_ERROR, response);
          return;
        }
      }
      catch (IOException ioe)
      {
        // the error can no longer be reported
        return;
      }
      catch (IllegalStateException ise)
      {
        // the error can no longer be reported
        return;
      }
    }
    finally
    {
      Closer.close(inputStream);
      Closer.close(servletOutputStream); // might be redundant

      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  /**
   * True only when wsrp-resourceID and _portlet.portalUrl are both non-empty, and either the
   * target URL parameter is empty or wsrp-preferOperation parses as true (case-insensitive
   * "true").
   */
  private boolean isUseOperation(HttpServletRequest request)
  {
    return !isEmptyParameter(request, "wsrp-resourceID")
        && !isEmptyParameter(request, "_portlet.portalUrl")
        && (isEmptyParameter(request, getTargetUrlParam()) || Boolean.parseBoolean(request
            .getParameter("wsrp-preferOperation")));
  }

  private static boolean isEmptyParameter(HttpServletRequest request, String name)
  {
    String value = request.getParameter(name);
    return value == null || value.length() == 0;
  }

  /**
   * Returns null when the upstream sends no Content-Type; a header that cannot be parsed becomes
   * an IOException, which internalService's catch block handles.
   */
  private static ContentType getContentType(HttpURLConnection connection) throws IOException
  {
    String contentTypeHeader = connection.getContentType();
    if (debug.ON)
    {
      debug.out("Content type: " + contentTypeHeader);
    }

    ContentType contentType = null;
    if (contentTypeHeader != null)
    {
      try
      {
        contentType = new ContentType(contentTypeHeader);
      }
      catch (javax.mail.internet.ParseException pe)
      {
        IOException ioe = new IOException(pe.getMessage());
        ioe.initCause(pe);
        throw ioe;
      }
    }
    return contentType;
  }

  /**
   * Transfer response headers to HttpServletResponse.
   */
  private static void transferResponseHeaders(HttpURLConnection connection,
      HttpServletResponse response)
  {
    // HttpURLConnection lists the status line under a null key, which the null-name check below
    // skips.
    Map<?, ?> headerFields = connection.getHeaderFields();

    for (Object o : headerFields.keySet())
    {
      String name = (String) o;

      // Content-Length is left out because the body may be rewritten; the unrewritten path sets it
      // itself.
      if ((name != null) && (!"content-length".equalsIgnoreCase(name)))
      {
        List<?> values = (List) headerFields.get(name);

        for (int i = 0; i < values.size(); i++)
        {
          if (values.get(i) != null)
          {
            if (debug.ON)
            {
              debug.out("[Transferring header to client] " + name + " " + values.get(i));
            }

            // addHeader rather than setHeader keeps repeated headers such as several Set-Cookie
            // values.
            response.addHeader(name, (String) values.get(i));
          }
        }
      }
    }
  }

  private static void sendRequestHeaders(ResourceHeaders headers, HttpURLConnection connection)
  {
    Iterator headerNames = headers.getHeaderNames();

    while (headerNames.hasNext())
    {
      String headerName = (String) headerNames.next();
      Iterator values = headers.getHeaderValues(headerName);

      while (values.hasNext())
      {
        String value = (String) values.next();
        connection.setRequestProperty(headerName, value);

        // Cookie values are kept out of the debug log.
        if (debug.ON && !headerName.toLowerCase().equals("cookie"))
        {
          debug.out("[sending header] " + headerName + " " + value);
        }
      }
    }
  }

  /**
   * Send error back to the client.
   * 
   * @param t
   *          an optional throwable representing the root cause, or {@code null}
   * @param message
   *          localized error message to display to the client
   * @param code
   *          HTTP error code to send back to the client
   * @param response
   *          servlet response to report the error on
   */
  private static void sendError(Throwable t, String message, int code,
      HttpServletResponse response)
  {
    if (debug.ON && t != null)
    {
      debug.out(t);
    }

    try
    {
      response.sendError(code, message);
    }
    catch (IOException ioe)
    {
      // ignore
    }
  }

  /**
   * Runs reinitInternal again on lifecycle init and reinit; destroy has nothing to release.
   */
  private static final class ServletLifecycleListenerImpl extends ServletLifecycleListener
  {
    private static final long serialVersionUID = 1L;

    public void init(ServletContext servletContext) throws ServletException
    {
      AbstractResourceProxyServlet.reinitInternal(servletContext);
    }

    public void reinit(ServletContext servletContext) throws ServletException
    {
      AbstractResourceProxyServlet.reinitInternal(servletContext);
    }

    public void destroy(ServletContext servletContext)
    {
    }
  }

  /**
   * Dispatcher paths are relative to the context root, so a leading context path is removed. For
   * example, "/ctx/a.portal?x=1" with context "/ctx" becomes "/a.portal?x=1".
   */
  private void getResourceOperation(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    String portalUrl = request.getParameter("_portlet.portalUrl");
    String contextPath = request.getContextPath();
    if (portalUrl.startsWith(contextPath))
    {
      portalUrl = portalUrl.substring(contextPath.length());
    }
    // Paths rejected by isForwardablePath get 404 without any dispatch.
    if (!isForwardablePath(request, portalUrl))
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    request.getRequestDispatcher(portalUrl).forward(request, response);
  }

  /**
   * Whether the given dispatcher path stays inside the web application and
   * outside its WEB-INF and META-INF folders.
   */
  private static boolean isForwardablePath(HttpServletRequest request, String path)
  {
    // Only the part before the query string is checked; the query stays in the path used for
    // dispatch.
    int end = path.indexOf('?');
    if (end < 0)
    {
      end = path.length();
    }

    String decoded;
    try
    {
      // Percent escapes are decoded before the segment checks, so "/%2e%2e/x" is judged as
      // "/../x". Malformed escapes such as "%zz" make the decoder throw and the path is refused.
      decoded = URLDecoder.decode(path.substring(0, end), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return false;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }

    // Backslashes are treated as separators, like slashes.
    decoded = decoded.replace('\\', '/');
    // A relative path is resolved against the directory of the servlet path. For example, servlet
    // path "/a/b" and path "c" give "/a/c".
    if (!decoded.startsWith("/"))
    {
      String servletPath = request.getServletPath();
      if (servletPath != null)
      {
        decoded = servletPath.substring(0, servletPath.lastIndexOf('/') + 1) + decoded;
      }
    }

    // Normalizes the path: empty and "." segments are dropped, and ".." removes the previous
    // segment. A ".." with nothing left to remove refuses the path.
    LinkedList<String> segments = new LinkedList<String>();
    for (String segment : decoded.split("/"))
    {
      // Path parameters after ';' are cut off, so "WEB-INF;x" still counts as WEB-INF.
      int semi = segment.indexOf(';');
      if (semi >= 0)
      {
        segment = segment.substring(0, semi);
      }
      if (segment.length() == 0 || ".".equals(segment))
      {
        continue;
      }
      if ("..".equals(segment))
      {
        if (segments.isEmpty())
        {
          return false;
        }
        segments.removeLast();
      }
      else
      {
        segments.add(segment);
      }
    }

    // No segments left means the context root, which is allowed.
    if (segments.isEmpty())
    {
      return true;
    }
    // Only the first normalized segment is compared, trimmed and ignoring case. For example,
    // "/x/../web-inf/web.xml" leaves [web-inf, web.xml] and is refused.
    String first = segments.getFirst().trim();
    return !"WEB-INF".equalsIgnoreCase(first) && !"META-INF".equalsIgnoreCase(first);
  }

  /**
   * PUT, DELETE, HEAD, OPTIONS and TRACE all go through doPost, so they get the same operation
   * check and form buffering; internalService still forwards each request's own method name.
   */
  protected void doPut(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    doPost(request, response);
  }

  protected void doDelete(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    doPost(request, response);
  }

  protected void doHead(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    doPost(request, response);
  }

  protected void doOptions(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    doPost(request, response);
  }

  protected void doTrace(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    doPost(request, response);
  }
}
