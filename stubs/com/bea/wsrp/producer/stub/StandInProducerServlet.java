/*
 * Stand-in for a remote WSRP producer, which can't be had here: a plain servlet, deployed in a
 * context of its own (e.g. /producer), that serves a WSDL and answers the markup operations
 * over SOAP 1.1 with markup computed from each request. Map it to "/*":
 *   GET  .../wsdl                  the WSDL; its soap:address is .../markup on the requested host
 *   POST .../markup                the SOAP endpoint
 *   GET  .../resource/NAME         a resource (style sheet, text) for the resource proxy
 *   GET  .../admin/sessions        the open producer sessions, one ID a line
 *   POST .../admin/forget-cookies  forgets the cookies handed out by initCookie
 * Init parameter requiresInitCookie (default true): markup operations without a cookie from
 * initCookie are answered with an InvalidCookie fault. releaseSessions needs no cookie: the
 * consumer sends it when a visitor's session ends, without the visitor's cookies.
 */
package com.bea.wsrp.producer.stub;

import com.bea.wsrp.bind.markup.AbstractResponse;
import com.bea.wsrp.bind.markup.DependenciesContextImpl;
import com.bea.wsrp.bind.markup.GetMarkupRequest;
import com.bea.wsrp.bind.markup.GetMarkupResponse;
import com.bea.wsrp.bind.markup.GetRenderDependenciesRequest;
import com.bea.wsrp.bind.markup.GetRenderDependenciesResponse;
import com.bea.wsrp.bind.markup.GetResourceRequest;
import com.bea.wsrp.bind.markup.HandleEventsRequest;
import com.bea.wsrp.bind.markup.HandleEventsResponse;
import com.bea.wsrp.bind.markup.PerformBlockingInteractionRequest;
import com.bea.wsrp.bind.markup.PerformBlockingInteractionResponse;
import com.bea.wsrp.bind.markup.ReleaseSessionsRequest;
import com.bea.wsrp.bind.markup.RenderDependencyTagImpl;
import com.bea.wsrp.bind.markup.ResourceResponseImpl;
import com.bea.wsrp.bind.markup.UploadContextImpl;
import com.bea.wsrp.bind.markup.UpdateResponse;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IEvent;
import com.bea.wsrp.model.markup.IInteractionParams;
import com.bea.wsrp.model.markup.IMarkupContext;
import com.bea.wsrp.model.markup.IMarkupParams;
import com.bea.wsrp.model.markup.IResourceParams;
import com.bea.wsrp.model.markup.IRuntimeContext;
import com.bea.wsrp.model.markup.ISessionContext;
import com.bea.wsrp.model.markup.PortletStateChange;
import com.bea.wsrp.transport.soap.BinaryPart;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.transport.soap.MessageFactory;
import com.bea.wsrp.transport.soap.ParameterPart;
import com.bea.wsrp.transport.soap.nativ.BufferingParser;
import com.bea.wsrp.util.Constants;
import com.bea.wsrp.util.DomUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInProducerServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * The cookie initCookie hands out.
     */
    public static final String COOKIE_NAME = "standin-producer";

    /**
     * Seconds a producer session lives without use.
     */
    private static final int SESSION_EXPIRES = 3600;

    private final Set<String> cookies = ConcurrentHashMap.newKeySet();

    private final Map<String, ProducerSession> sessions =
        new ConcurrentHashMap<String, ProducerSession>();

    private boolean requiresInitCookie;

    public void init() throws ServletException {
        requiresInitCookie = !"false".equalsIgnoreCase(getInitParameter("requiresInitCookie"));
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        String path = path(request);
        if (path.equals("/wsdl") || request.getParameter("wsdl") != null
            || (request.getQueryString() != null && request.getQueryString().equals("wsdl"))) {
            writeWsdl(request, response);
        } else if (path.startsWith("/resource/")) {
            writeResource(request, response, path.substring("/resource/".length()));
        } else if (path.equals("/admin/sessions")) {
            expireSessions();
            response.setContentType("text/plain;charset=UTF-8");
            Writer writer = response.getWriter();
            for (String id : new TreeMap<String, ProducerSession>(sessions).keySet()) {
                writer.write(id + "\n");
            }
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        String path = path(request);
        if (path.equals("/markup")) {
            answer(request, response);
        } else if (path.equals("/admin/forget-cookies")) {
            cookies.clear();
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write("forgot the cookies\n");
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private static String path(HttpServletRequest request) {
        String path = request.getPathInfo();
        return path == null ? "/" : path;
    }

    // ---- SOAP

    private void answer(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        Message answer = MessageFactory.getInstance().createSoapMessage();
        int status = HttpServletResponse.SC_OK;
        try {
            Message message = MessageFactory.getInstance().createMessage(headers(request),
                request.getInputStream());
            Element content = message.getSoapPart().getBodyContentAsElement();
            String operation = content.getLocalName();
            String namespace = content.getNamespaceURI();
            if (!"initCookie".equals(operation) && !"releaseSessions".equals(operation)) {
                checkCookie(request);
            }
            AbstractResponse body;
            if ("getMarkup".equals(operation)) {
                body = getMarkup(new GetMarkupRequest(content), request);
            } else if ("performBlockingInteraction".equals(operation)) {
                body = performBlockingInteraction(
                    new PerformBlockingInteractionRequest(content), message, request);
            } else if ("handleEvents".equals(operation)) {
                body = handleEvents(new HandleEventsRequest(content));
            } else if ("getRenderDependencies".equals(operation)) {
                body = getRenderDependencies(new GetRenderDependenciesRequest(content), request);
            } else if ("getResource".equals(operation)) {
                body = getResource(new GetResourceRequest(content));
            } else if ("initCookie".equals(operation)) {
                String cookie = UUID.randomUUID().toString();
                cookies.add(cookie);
                response.addHeader("Set-Cookie", COOKIE_NAME + "=" + cookie + "; Path="
                    + request.getContextPath() + "/; HttpOnly");
                body = null;
            } else if ("releaseSessions".equals(operation)) {
                for (String id : new ReleaseSessionsRequest(content).getSessionIDs()) {
                    sessions.remove(id);
                }
                body = null;
            } else {
                throw new Fault("OperationFailed", "unknown operation " + operation);
            }
            Element target = answer.getSoapPart().createBodyContent(operation + "Response",
                                                                     namespace);
            if (body != null) {
                body.writeTo(target);
            }
        } catch (Fault fault) {
            answer = MessageFactory.getInstance().createSoapMessage();
            answer.getSoapPart().setFault(new QName(Constants.WSRP_V1_TYPES, fault.code, "wsrp"),
                                          fault.getMessage(), null);
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        } catch (MessageException e) {
            answer = MessageFactory.getInstance().createSoapMessage();
            answer.getSoapPart().setFault(new QName(SOAP_ENV, "Client", "soapenv"),
                                          e.getMessage(), null);
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        } catch (RuntimeException e) {
            answer = MessageFactory.getInstance().createSoapMessage();
            answer.getSoapPart().setFault(new QName(Constants.WSRP_V1_TYPES, "OperationFailed",
                                          "wsrp"), String.valueOf(e), null);
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        response.setStatus(status);
        response.setContentType(answer.getContentType());
        try {
            answer.writeTo(response.getOutputStream());
        } catch (MessageException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private void checkCookie(HttpServletRequest request) throws Fault {
        if (!requiresInitCookie) {
            return;
        }
        javax.servlet.http.Cookie[] sent = request.getCookies();
        if (sent != null) {
            for (javax.servlet.http.Cookie cookie : sent) {
                if (COOKIE_NAME.equals(cookie.getName()) && cookies.contains(cookie.getValue())) {
                    return;
                }
            }
        }
        throw new Fault("InvalidCookie", "call initCookie first");
    }

    /**
     * The producer session named in the request, or a new one when none is named.
     *
     * @throws Fault InvalidSession when the named session is unknown (released or expired)
     */
    private ProducerSession session(IRuntimeContext runtime) throws Fault {
        expireSessions();
        String id = runtime == null ? null : runtime.getSessionID();
        if (id == null || id.length() == 0) {
            ProducerSession session = new ProducerSession(UUID.randomUUID().toString());
            sessions.put(session.id, session);
            return session;
        }
        ProducerSession session = sessions.get(id);
        if (session == null) {
            throw new Fault("InvalidSession", "no session " + id);
        }
        session.lastUsed = System.currentTimeMillis();
        return session;
    }

    private void expireSessions() {
        long limit = System.currentTimeMillis() - SESSION_EXPIRES * 1000L;
        for (ProducerSession session : new ArrayList<ProducerSession>(sessions.values())) {
            if (session.lastUsed < limit) {
                sessions.remove(session.id);
            }
        }
    }

    private static void addSession(AbstractResponse body, ProducerSession session) {
        ISessionContext context = body.addSessionContext();
        context.setSessionID(session.id);
        context.setSessionExpires(SESSION_EXPIRES);
    }

    // ---- operations

    private GetMarkupResponse getMarkup(GetMarkupRequest body, HttpServletRequest request)
        throws Fault {
        ProducerSession session = session(body.getRuntimeContext());
        GetMarkupResponse answer = new GetMarkupResponse();
        addSession(answer, session);
        IMarkupParams params = body.getMarkupParams();
        String mode = params == null ? null : params.getMode();
        String windowState = params == null ? null : params.getWindowState();
        String navigationalState = params == null || params.getNavigationalContext() == null
            ? null : params.getNavigationalContext().getOpaqueValue();
        IPortletContext portlet = body.getPortletContext();
        // Any portlet handle gets markup here, a null one included, since nothing below checks it
        // against a list of portlets. A WSRP producer instead answers a handle it does not offer
        // with an InvalidHandle fault.
        String handle = portlet == null ? null : portlet.getPortletHandle();
        String state = portlet == null || portlet.getPortletState() == null ? null
            : new String(portlet.getPortletState(), StandardCharsets.UTF_8);
        String userKey = body.getUserContext().getUserContextKey();
        Map<String, String> userProperties = userProperties(body.getElement());

        String base = base(request);
        StringBuilder html = new StringBuilder();
        html.append("<div class=\"standin-producer\" id=\"wsrp_rewrite_root\">\n");
        html.append("<p>Portlet <b class=\"handle\">").append(escape(handle))
            .append("</b> in mode <b class=\"mode\">").append(escape(mode))
            .append("</b>, window state <b class=\"windowState\">").append(escape(windowState))
            .append("</b>.</p>\n");
        html.append("<p>Navigational state: <b class=\"navigationalState\">")
            .append(escape(navigationalState)).append("</b>; portlet state: <b class=\"portletState\">")
            .append(escape(state)).append("</b>; producer session: <b class=\"session\">")
            .append(escape(session.id)).append("</b>.</p>\n");
        html.append("<p>User: <b class=\"user\">").append(escape(userKey)).append("</b>");
        for (Map.Entry<String, String> property : userProperties.entrySet()) {
            html.append(", <span class=\"userProperty\">").append(escape(property.getKey()))
                .append('=').append(escape(property.getValue())).append("</span>");
        }
        html.append(".</p>\n");
        synchronized (session) {
            html.append("<p>Last form: <b class=\"lastForm\">").append(escape(session.lastForm))
                .append("</b>; uploads: <b class=\"uploads\">").append(escape(session.uploads))
                .append("</b>; events: <b class=\"events\">").append(escape(session.events))
                .append("</b>.</p>\n");
        }
        html.append("<form method=\"post\" id=\"wsrp_rewrite_form\" ")
            .append("action=\"wsrp_rewrite?wsrp-urlType=blockingAction&amp;")
            .append("wsrp-interactionState=submit/wsrp_rewrite\">\n")
            .append("<input type=\"text\" name=\"message\" value=\"\"/>\n")
            .append("<input type=\"text\" name=\"event\" value=\"\"/>\n")
            .append("<input type=\"submit\" value=\"Send\"/>\n</form>\n");
        html.append("<form method=\"post\" id=\"wsrp_rewrite_upload\" ")
            .append("enctype=\"multipart/form-data\" ")
            .append("action=\"wsrp_rewrite?wsrp-urlType=blockingAction&amp;")
            .append("wsrp-interactionState=upload/wsrp_rewrite\">\n")
            .append("<input type=\"text\" name=\"message\" value=\"\"/>\n")
            .append("<input type=\"file\" name=\"attachment\"/>\n")
            .append("<input type=\"submit\" value=\"Upload\"/>\n</form>\n");
        html.append("<p><a class=\"render\" href=\"wsrp_rewrite?wsrp-urlType=render&amp;")
            .append("wsrp-navigationalState=page-").append(nextPage(navigationalState))
            .append("/wsrp_rewrite\">next page</a> | ")
            .append("<a class=\"edit\" href=\"wsrp_rewrite?wsrp-urlType=render&amp;")
            .append("wsrp-mode=").append(encode("wsrp:edit")).append("/wsrp_rewrite\">edit</a> | ")
            .append("<a class=\"view\" href=\"wsrp_rewrite?wsrp-urlType=render&amp;")
            .append("wsrp-mode=").append(encode("wsrp:view")).append("/wsrp_rewrite\">view</a> | ")
            .append("<a class=\"maximize\" href=\"wsrp_rewrite?wsrp-urlType=render&amp;")
            .append("wsrp-windowState=").append(encode("wsrp:maximized"))
            .append("/wsrp_rewrite\">maximize</a> | ")
            .append("<a class=\"resource\" href=\"wsrp_rewrite?wsrp-urlType=resource&amp;")
            .append("wsrp-url=").append(encode(base + "/resource/notes.txt"))
            .append("&amp;wsrp-requiresRewrite=false/wsrp_rewrite\">notes</a> | ")
            .append("<a class=\"resourceID\" href=\"wsrp_rewrite?wsrp-urlType=resource&amp;")
            .append("wsrp-resourceID=report&amp;wsrp-resourceState=")
            .append(encode(navigationalState == null ? "" : navigationalState))
            .append("/wsrp_rewrite\">report</a></p>\n");
        html.append("</div>\n");

        IMarkupContext markup = answer.addMarkupContext();
        markup.setMimeType("text/html; charset=UTF-8");
        markup.setItemString(html.toString());
        markup.setRequiresRewriting(true);
        markup.setPreferredTitle("Stand-in producer: " + (handle == null ? "" : handle)
            + (mode == null ? "" : " (" + mode + ")"));
        return answer;
    }

    private PerformBlockingInteractionResponse performBlockingInteraction(
        PerformBlockingInteractionRequest body, Message message, HttpServletRequest request)
        throws Fault, MessageException {
        ProducerSession session = session(body.getRuntimeContext());
        PerformBlockingInteractionResponse answer = new PerformBlockingInteractionResponse();
        IInteractionParams interaction = body.getInteractionParams();
        Map<String, String[]> form = new LinkedHashMap<String, String[]>();
        List<String> uploads = new ArrayList<String>();
        PortletStateChange stateChange = PortletStateChange.readOnly;
        if (interaction != null) {
            form.putAll(interaction.getFormParameters());
            stateChange = interaction.getPortletStateChange();
            for (Element upload : descendants(body.getElement(), "uploadContexts")) {
                UploadContextImpl context = new UploadContextImpl(upload);
                readUpload(context.getUploadData(), context.getMimeType(), form, uploads);
            }
        }
        // an upload streamed as an attachment: the consumer's raw request body
        for (BinaryPart part : message.getParts()) {
            try {
                InputStream in = part.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, count);
                }
                readUpload(bytes.toByteArray(), part.getContentType(), form, uploads);
            } catch (IOException e) {
                throw new MessageException(e.getMessage(), e);
            }
        }

        String redirect = first(form, "redirect");
        if (redirect != null && redirect.length() > 0) {
            answer.setRedirectUrl(base(request) + "/resource/redirected.txt");
            return answer;
        }
        UpdateResponse update = (UpdateResponse) answer.addUpdateResponse();
        addSession(update, session);
        String text = first(form, "message");
        String action = interaction == null ? null : interaction.getInteractionState();
        synchronized (session) {
            session.lastForm = describe(form);
            if (!uploads.isEmpty()) {
                session.uploads = String.join(", ", uploads);
            }
        }
        update.addNavigationalContext().setOpaqueValue(action + ":" + (text == null ? "" : text));
        if (first(form, "newMode") != null) {
            update.setNewMode(first(form, "newMode"));
        }
        if (first(form, "newWindowState") != null) {
            update.setNewWindowState(first(form, "newWindowState"));
        }
        if (stateChange == PortletStateChange.readWrite
            || stateChange == PortletStateChange.cloneBeforeWrite) {
            IPortletContext old = body.getPortletContext();
            int count = 1;
            if (old != null && old.getPortletState() != null) {
                String previous = new String(old.getPortletState(), StandardCharsets.UTF_8);
                if (previous.startsWith("interactions=")) {
                    count = Integer.parseInt(previous.substring("interactions=".length())) + 1;
                }
            }
            IPortletContext context = update.addPortletContext();
            String handle = old == null ? null : old.getPortletHandle();
            if (stateChange == PortletStateChange.cloneBeforeWrite && handle != null
                && !handle.endsWith("-clone")) {
                handle = handle + "-clone";
            }
            context.setPortletHandle(handle);
            context.setPortletState(("interactions=" + count).getBytes(StandardCharsets.UTF_8));
        }
        String event = first(form, "event");
        if (event != null && event.length() > 0) {
            IEvent raised = update.addEvent();
            raised.setEventName(event);
            raised.setEventType("generic");
        }
        return answer;
    }

    private HandleEventsResponse handleEvents(HandleEventsRequest body) throws Fault {
        ProducerSession session = session(body.getRuntimeContext());
        HandleEventsResponse answer = new HandleEventsResponse();
        List<String> names = new ArrayList<String>();
        for (IEvent event : body.getEventParams().getEvents()) {
            names.add(event.getEventName());
        }
        synchronized (session) {
            session.events = String.join(", ", names);
        }
        UpdateResponse update = (UpdateResponse) answer.addUpdateResponse();
        addSession(update, session);
        update.addNavigationalContext().setOpaqueValue("events:" + String.join(",", names));
        return answer;
    }

    private GetRenderDependenciesResponse getRenderDependencies(
        GetRenderDependenciesRequest body, HttpServletRequest request) throws Fault {
        ProducerSession session = session(body.getRuntimeContext());
        GetRenderDependenciesResponse answer = new GetRenderDependenciesResponse();
        addSession(answer, session);
        DependenciesContextImpl dependencies = answer.getDependenciesContext();
        RenderDependencyTagImpl link = dependencies.addTag("link");
        link.setAttribute("rel", "stylesheet");
        link.setAttribute("type", "text/css");
        link.setAttribute("href", base(request) + "/resource/standin.css");
        RenderDependencyTagImpl script = dependencies.addTag("script");
        script.setAttribute("type", "text/javascript");
        IPortletContext portlet = body.getPortletContext();
        script.setText("var standinProducerPortlet = '"
            + (portlet == null ? "" : jsString(portlet.getPortletHandle())) + "';");
        return answer;
    }

    private ResourceResponseImpl getResource(GetResourceRequest body) throws Fault {
        ProducerSession session = session(body.getRuntimeContext());
        ResourceResponseImpl answer = new ResourceResponseImpl();
        addSession(answer, session);
        IResourceParams params = body.getResourceParams();
        IPortletContext portlet = body.getPortletContext();
        String text = "Resource " + (params == null ? null : params.getResourceID())
            + " of portlet " + (portlet == null ? null : portlet.getPortletHandle())
            + " with resource state " + (params == null ? null : params.getResourceState())
            + " in session " + session.id + "\n";
        answer.getMimeResponse().setMimeType("text/plain; charset=UTF-8");
        answer.getMimeResponse().setItemString(text);
        answer.getMimeResponse().setRequiresRewriting(false);
        return answer;
    }

    // ---- reading the request

    private static Map<String, List<String>> headers(HttpServletRequest request) {
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        for (Enumeration<String> names = request.getHeaderNames(); names.hasMoreElements();) {
            String name = names.nextElement();
            headers.put(name, Collections.list(request.getHeaders(name)));
        }
        return headers;
    }

    /**
     * Adds the form fields of a multipart/form-data upload to the form and the names and sizes
     * of its files to the uploads; any other upload counts as one file.
     */
    private static void readUpload(byte[] data, String contentType, Map<String, String[]> form,
                                   List<String> uploads) throws MessageException {
        ContentType type = null;
        try {
            type = contentType == null ? null : new ContentType(contentType);
        } catch (ParseException e) {
            type = null;
        }
        if (type == null || !type.match("multipart/form-data")) {
            uploads.add((contentType == null ? "data" : contentType) + " (" + data.length
                + " bytes)");
            return;
        }
        BufferingParser parser = new BufferingParser(
            new java.io.ByteArrayInputStream(data), type.getParameter("boundary"));
        for (ParameterPart parameter : parser.getParameters()) {
            String[] old = form.get(parameter.getName());
            if (old == null) {
                form.put(parameter.getName(), new String[] {parameter.getValue()});
            }
        }
        for (BinaryPart file : parser.getFiles()) {
            int size = 0;
            try {
                InputStream in = file.getInputStream();
                while (in.read() != -1) {
                    size++;
                }
            } catch (IOException e) {
                throw new MessageException(e.getMessage(), e);
            }
            String disposition = null;
            for (Map.Entry<String, List<String>> header : file.getHeaders().entrySet()) {
                if ("Content-Disposition".equalsIgnoreCase(header.getKey())) {
                    disposition = header.getValue().get(0);
                }
            }
            String name = "file";
            try {
                if (disposition != null) {
                    name = new javax.mail.internet.ContentDisposition(disposition)
                        .getParameter("filename");
                }
            } catch (ParseException e) {
                name = "file";
            }
            if (name != null && name.length() > 0) {
                uploads.add(name + " (" + size + " bytes)");
            }
        }
    }

    private static Map<String, String> userProperties(Element body) {
        Map<String, String> properties = new TreeMap<String, String>();
        NodeList found = body.getElementsByTagNameNS(Constants.EXT_V1_TYPES, "userProperty");
        for (int i = 0; i < found.getLength(); i++) {
            Element property = (Element) found.item(i);
            properties.put(property.getAttribute("name"), property.getTextContent());
        }
        return properties;
    }

    private static List<Element> descendants(Element root, String localName) {
        List<Element> found = new ArrayList<Element>();
        NodeList all = root.getElementsByTagNameNS(root.getNamespaceURI(), localName);
        for (int i = 0; i < all.getLength(); i++) {
            found.add((Element) all.item(i));
        }
        return found;
    }

    /**
     * The page after the one a navigational state "page-N" shows; 1 for any other state.
     */
    private static int nextPage(String navigationalState) {
        if (navigationalState != null && navigationalState.matches("page-[0-9]{1,9}")) {
            return Integer.parseInt(navigationalState.substring("page-".length())) + 1;
        }
        return 1;
    }

    private static String first(Map<String, String[]> form, String name) {
        String[] values = form.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    private static String describe(Map<String, String[]> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String[]> entry : new TreeMap<String, String[]>(form).entrySet()) {
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(entry.getKey()).append('=').append(String.join(",", entry.getValue()));
        }
        return text.toString();
    }

    // ---- WSDL and resources

    /**
     * scheme://host:port/context of the request.
     */
    private static String base(HttpServletRequest request) {
        StringBuffer url = request.getRequestURL();
        String uri = request.getRequestURI();
        return url.substring(0, url.length() - uri.length()) + request.getContextPath();
    }

    private void writeWsdl(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        String address = base(request) + "/markup";
        StringBuilder wsdl = new StringBuilder();
        wsdl.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            .append("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"\n")
            .append("    xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"\n")
            .append("    xmlns:mime=\"http://schemas.xmlsoap.org/wsdl/mime/\"\n")
            .append("    xmlns:types=\"").append(Constants.WSRP_V1_TYPES).append("\"\n")
            .append("    xmlns:types2=\"").append(Constants.WSRP_V2_TYPES).append("\"\n")
            .append("    xmlns:ext=\"").append(Constants.EXT_V1_TYPES).append("\"\n")
            .append("    xmlns:ext11=\"").append(Constants.EXT_V11_TYPES).append("\"\n")
            .append("    xmlns:tns=\"urn:standin:producer\" targetNamespace=\"urn:standin:producer\">\n");
        // This WSDL has a single markup port, and it offers no getServiceDescription. A WSRP
        // producer must also offer the service description interface, and answer() here turns a
        // getServiceDescription call into an OperationFailed fault for an unknown operation.
        String[][] operations = {
            {"getMarkup", "types"}, {"performBlockingInteraction", "types"},
            {"initCookie", "types"}, {"releaseSessions", "types"}, {"handleEvents", "ext"},
            {"getRenderDependencies", "ext11"}, {"getResource", "types2"}};
        for (String[] operation : operations) {
            for (String suffix : new String[] {"", "Response"}) {
                wsdl.append("  <wsdl:message name=\"").append(operation[0]).append(suffix)
                    .append("\"><wsdl:part name=\"").append(operation[0]).append(suffix)
                    .append("\" element=\"").append(operation[1]).append(':')
                    .append(operation[0]).append(suffix).append("\"/></wsdl:message>\n");
            }
        }
        wsdl.append("  <wsdl:portType name=\"Markup_PortType\">\n");
        for (String[] operation : operations) {
            wsdl.append("    <wsdl:operation name=\"").append(operation[0]).append("\">")
                .append("<wsdl:input message=\"tns:").append(operation[0]).append("\"/>")
                .append("<wsdl:output message=\"tns:").append(operation[0])
                .append("Response\"/></wsdl:operation>\n");
        }
        wsdl.append("  </wsdl:portType>\n")
            .append("  <wsdl:binding name=\"Markup_Binding_SOAP\" type=\"tns:Markup_PortType\">\n")
            .append("    <soap:binding style=\"document\" ")
            .append("transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n");
        for (String[] operation : operations) {
            wsdl.append("    <wsdl:operation name=\"").append(operation[0]).append("\">")
                .append("<soap:operation soapAction=\"urn:standin:producer:")
                .append(operation[0]).append("\" style=\"document\"/><wsdl:input>");
            if ("performBlockingInteraction".equals(operation[0])) {
                wsdl.append("<mime:multipartRelated><mime:part><soap:body use=\"literal\"/>")
                    .append("</mime:part><mime:part><mime:content part=\"upload\" ")
                    .append("type=\"multipart/form-data\"/></mime:part></mime:multipartRelated>");
            } else {
                wsdl.append("<soap:body use=\"literal\"/>");
            }
            wsdl.append("</wsdl:input><wsdl:output><soap:body use=\"literal\"/></wsdl:output>")
                .append("</wsdl:operation>\n");
        }
        wsdl.append("  </wsdl:binding>\n")
            .append("  <wsdl:service name=\"StandInProducer\">\n")
            .append("    <wsdl:port name=\"Markup_Port\" binding=\"tns:Markup_Binding_SOAP\">")
            .append("<soap:address location=\"").append(escape(address)).append("\"/>")
            .append("</wsdl:port>\n")
            .append("  </wsdl:service>\n")
            .append("</wsdl:definitions>\n");
        response.setContentType("text/xml;charset=UTF-8");
        response.getWriter().write(wsdl.toString());
    }

    private static void writeResource(HttpServletRequest request, HttpServletResponse response,
                                      String name) throws IOException {
        if (name.equals("standin.css")) {
            response.setContentType("text/css;charset=UTF-8");
            response.getWriter().write(".standin-producer { border: 1px solid #888; "
                + "padding: 4px; background: url(" + base(request) + "/resource/notes.txt); }\n");
        } else if (name.equals("notes.txt")) {
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write("Notes of the stand-in producer, served to "
                + request.getRemoteAddr() + " with query " + request.getQueryString() + "\n");
        } else if (name.equals("redirected.txt")) {
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().write("The stand-in producer redirected here.\n");
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    // ---- text

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder escaped = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String jsString(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'")
            .replace("<", "\\x3c");
    }

    /**
     * A WSRP fault: code (the local name in the WSRP types namespace) and text.
     */
    private static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;

        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * What the producer keeps for one consumer session.
     */
    private static final class ProducerSession {
        final String id;

        volatile long lastUsed = System.currentTimeMillis();

        String lastForm;

        String uploads;

        String events;

        ProducerSession(String id) {
            this.id = id;
        }
    }
}
