package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.wsrp.bind.IMarshallable;
import com.bea.wsrp.bind.markup.GetMarkupResponse;
import com.bea.wsrp.bind.markup.PerformBlockingInteractionRequest;
import com.bea.wsrp.bind.markup.PerformBlockingInteractionResponse;
import com.bea.wsrp.bind.markup.UpdateResponse;
import com.bea.wsrp.bind.markup.UserContextImpl;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.types.wsrp_producer_registry.WsrpProducerRegistryDocument;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IInteractionParams;
import com.bea.wsrp.model.markup.IMarkupContext;
import com.bea.wsrp.model.markup.IMarkupParams;
import com.bea.wsrp.model.markup.IUpdateResponse;
import com.bea.wsrp.model.markup.PortletStateChange;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageFactory;
import com.bea.wsrp.util.Constants;
import com.bea.wsrp.util.DescriptorUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlbeans.XmlException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The remote portlet of remote.portal, served by the stand-in producer at /producer.
 */
class RemotePortletTest {

    private static final String DESKTOP = "/remote.portal";

    // ---- jobs through the running app

    @Test
    void rendersProducerMarkupWithPortalUrlsAndTitle() throws Exception {
        String html = new PortalServer.Client().get(DESKTOP).body;
        assertTrue(html.contains("class=\"handle\">standin-portlet"), html);
        assertFalse(html.contains("wsrp_rewrite"), html);
        assertTrue(html.contains("id=\"standin_1root\""), html);
        String render = link(html, "render");
        assertTrue(render.contains("/portal/remote.portal?"), render);
        assertTrue(render.contains("?_nfpb=true&_windowLabel=standin_1&wsrp-urlType=render"
            + "&wsrp-navigationalState=page-1"), render);
        assertTrue(html.contains("<span id=\"portletTitle_standin_1\">Remote Portlet</span>"), html);
        // the producer's title replaces the configured one once the portlet has rendered
        assertTrue(Pattern.compile("title\\.innerHTML = \"Stand-in producer: standin-portlet[^\"]* "
            + "\\(wsrp:view\\)\"").matcher(html).find(), html);
    }

    @Test
    void formPostReachesProducerAndUpdateApplies() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        String session = value(html, "session");
        // the portal keeps the portlet's state for its instance, so earlier posts have counted
        String state = value(html, "portletState");
        int count = state.isEmpty() ? 0 : Integer.parseInt(state.substring("interactions=".length()));
        String answer = client.post(formAction(html, "submit"), "message", "hello producer").body;
        assertEquals("submit:hello producer", value(answer, "navigationalState"), answer);
        assertEquals("message=hello producer", value(answer, "lastForm"), answer);
        assertEquals("interactions=" + (count + 1), value(answer, "portletState"), answer);
        assertEquals("standin-portlet-clone", value(answer, "handle"), answer);
        assertEquals(session, value(answer, "session"), answer);
        // the producer session keeps the form for the next render
        assertEquals("message=hello producer", value(client.get(DESKTOP).body, "lastForm"));
        answer = client.post(formAction(answer, "submit"), "message", "again").body;
        assertEquals("interactions=" + (count + 2), value(answer, "portletState"), answer);
    }

    @Test
    void eventRaisedByTheProducerReachesTheListeningProxyPortlet() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        assertEquals("", value(html.substring(html.indexOf("id=\"standin_2root\"")), "events"), html);
        html = client.post(formAction(html, "submit"), "message", "m", "event", "hello").body;
        assertEquals("", value(html, "events"), html);
        assertEquals("hello", value(html.substring(html.indexOf("id=\"standin_2root\"")), "events"), html);
    }

    @Test
    void renderUrlsCarryNavigationalStateModeAndWindowState() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        html = client.get(link(html, "render")).body;
        assertEquals("page-1", value(html, "navigationalState"), html);
        html = client.get(link(html, "render")).body;
        assertEquals("page-2", value(html, "navigationalState"), html);
        html = client.get(link(html, "edit")).body;
        assertEquals("wsrp:edit", value(html, "mode"), html);
        html = client.get(link(html, "maximize")).body;
        assertEquals("wsrp:maximized", value(html, "windowState"), html);
    }

    @Test
    void initCookieIsRedoneWhenProducerForgotTheCookie() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get(DESKTOP);
        // the producer now answers every markup call with an InvalidCookie fault until initCookie
        assertEquals(200, client.post(producer() + "/admin/forget-cookies").status);
        String html = client.get(DESKTOP).body;
        assertTrue(html.contains("class=\"handle\">standin-portlet"), html);
        assertFalse(html.contains("initCookie"), html);
    }

    @Test
    void portalEventReachesProducerThroughHandleEvents() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        client.get(DESKTOP);
        String html = client.get(DESKTOP + "?_nfpb=true&_eventName=ping").body;
        assertEquals("ping", value(html, "events"), html);
        assertEquals("events:ping", value(html, "navigationalState"), html);
    }

    @Test
    void sessionEndReleasesProducerSession() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String session = value(client.get(DESKTOP).body, "session");
        assertTrue(PortalServer.get(producer() + "/admin/sessions").body.contains(session));
        assertEquals(200, client.get("/remote/logout.jsp").status);
        assertFalse(PortalServer.get(producer() + "/admin/sessions").body.contains(session));
    }

    @Test
    void renderDependenciesGoIntoTheHead() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        String head = html.substring(0, html.indexOf("</head>"));
        assertTrue(head.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + producer()
            + "/resource/standin.css\">"), head);
        assertTrue(head.contains("var standinProducerPortlet = 'standin-portlet"), head);
    }

    @Test
    void resourceIdUrlIsServedThroughGetResource() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String html = client.get(DESKTOP).body;
        PortalServer.Response resource = client.get(link(html, "resourceID"));
        assertEquals(200, resource.status, resource.body);
        assertTrue(resource.body.startsWith("Resource report of portlet standin-portlet"), resource.body);
        assertTrue(resource.body.contains("in session " + value(html, "session")), resource.body);
    }

    @Test
    void resourceProxyFetchesFromProducerHostOnly() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        PortalServer.Response notes = client.get(link(client.get(DESKTOP).body, "resource"));
        assertEquals(200, notes.status, notes.body);
        assertTrue(notes.body.startsWith("Notes of the stand-in producer"), notes.body);
        PortalServer.Response foreign = PortalServer.get(
            "/resourceproxy/?wsrp-url=http%3A%2F%2F192.0.2.1%2Fsecret.txt");
        assertEquals(401, foreign.status);
    }

    @Test
    void producerGetsTheUserPropertiesItAsksFor() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        assertEquals("anonymous", value(html, "user"), html);
        assertTrue(html.contains("class=\"userProperty\">Demographics/city=Springfield</span>"), html);
        assertTrue(html.contains("class=\"userProperty\">Preferences/favoriteColor=green</span>"), html);
        assertFalse(html.contains("country"), html);
    }

    @Test
    void configuredGetMarkupInterceptorLeavesItsNote() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        assertEquals("standin_1 in wsrp:view", value(html, "interceptor"), html);
    }

    @Test
    void mappedUserPropertyReachesProducerUnderItsName() throws Exception {
        String html = PortalServer.get(DESKTOP).body;
        assertTrue(html.contains("class=\"userProperty\">Location/town=Springfield</span>"), html);
    }

    // ---- rules the jobs rest on

    @Test
    void requestAndResponseObjectsRoundTripThroughSoap() throws Exception {
        PerformBlockingInteractionRequest request = new PerformBlockingInteractionRequest();
        IPortletContext portlet = request.addPortletContext();
        portlet.setPortletHandle("p1");
        portlet.setPortletState(new byte[] {1, 2, 3});
        request.addRuntimeContext().setSessionID("s1");
        IMarkupParams params = request.addMarkupParams();
        params.setMode("edit");
        params.setWindowState("maximized");
        params.addNavigationalContext().setOpaqueValue("page-3");
        IInteractionParams interaction = request.addInteractionParams();
        interaction.setPortletStateChange(PortletStateChange.cloneBeforeWrite);
        interaction.setInteractionState("submit");
        interaction.addFormParameter("message", new String[] {"a", "b"});
        UserContextImpl user = (UserContextImpl) request.getUserContext();
        user.setUserContextKey("anna");
        user.addUserProfile().addUserProperty("Demographics/city", "Springfield");

        PerformBlockingInteractionRequest read = new PerformBlockingInteractionRequest(
            roundTrip(request, "performBlockingInteraction"));
        assertEquals("p1", read.getPortletContext().getPortletHandle());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getPortletContext().getPortletState());
        assertEquals("s1", read.getRuntimeContext().getSessionID());
        assertEquals("wsrp:edit", read.getMarkupParams().getMode());
        assertEquals("wsrp:maximized", read.getMarkupParams().getWindowState());
        assertEquals("page-3", read.getMarkupParams().getNavigationalContext().getOpaqueValue());
        IInteractionParams readInteraction = read.getInteractionParams();
        assertEquals(PortletStateChange.cloneBeforeWrite, readInteraction.getPortletStateChange());
        assertEquals("submit", readInteraction.getInteractionState());
        assertArrayEquals(new String[] {"a", "b"}, readInteraction.getFormParameters().get("message"));
        assertEquals("anna", read.getUserContext().getUserContextKey());
        assertEquals("Springfield",
            read.getUserContext().getUserProfile().getUserProperty("Demographics/city"));

        PerformBlockingInteractionResponse response = new PerformBlockingInteractionResponse();
        UpdateResponse update = (UpdateResponse) response.addUpdateResponse();
        update.addSessionContext().setSessionID("s2");
        update.addNavigationalContext().setOpaqueValue("submit:hi");
        update.setNewMode("wsrp:help");
        update.addPortletContext().setPortletHandle("p1-clone");
        IUpdateResponse updated = new PerformBlockingInteractionResponse(
            roundTrip(response, "performBlockingInteractionResponse")).getUpdateResponse();
        assertEquals("s2", ((UpdateResponse) updated).getSessionContext().getSessionID());
        assertEquals("submit:hi", updated.getNavigationalContext().getOpaqueValue());
        assertEquals("wsrp:help", updated.getNewMode());
        assertEquals("p1-clone", updated.getPortletContext().getPortletHandle());

        GetMarkupResponse markup = new GetMarkupResponse();
        IMarkupContext context = markup.addMarkupContext();
        context.setMimeType("text/html");
        context.setItemString("<p>x &amp; y</p>");
        context.setRequiresRewriting(true);
        context.setPreferredTitle("Title");
        IMarkupContext readMarkup = new GetMarkupResponse(roundTrip(markup, "getMarkupResponse"))
            .getMarkupContext();
        assertEquals("<p>x &amp; y</p>", readMarkup.getItemString());
        assertTrue(readMarkup.isRequiresRewriting());
        assertEquals("Title", readMarkup.getPreferredTitle());
    }

    @Test
    void wsdlUrlTakesTokensFromSystemProperties() {
        ProducerInfo producer = new ProducerInfo();
        producer.setWsdlUrl("http://localhost:${remotePortletTest.port}/wsdl?x=${no.such.property}");
        System.setProperty("remotePortletTest.port", "4711");
        try {
            assertEquals("http://localhost:4711/wsdl?x=${no.such.property}", producer.getWsdlUrl());
        } finally {
            System.clearProperty("remotePortletTest.port");
        }
    }

    @Test
    void registryWithoutOfferExtensionsIsRejected() throws Exception {
        String ns = "http://www.bea.com/servers/weblogic/wsrp-producer-registry/9.0";
        String settings = "<upload-read-limit>1</upload-read-limit>"
            + "<connection-establishment-timeout-msecs>1</connection-establishment-timeout-msecs>"
            + "<connection-timeout-msecs>1</connection-timeout-msecs>";
        String templates =
            "<url-templates><url-template-ref type=\"default\" name=\"d\"/></url-templates>";
        WsrpProducerRegistryDocument complete = WsrpProducerRegistryDocument.Factory.parse(
            "<wsrp-producer-registry xmlns=\"" + ns + "\">" + settings
                + "<offer-extensions/>" + templates + "</wsrp-producer-registry>");
        DescriptorUtils.validate("portal", "/WEB-INF/wsrp-producer-registry.xml", complete);
        assertTrue(complete.getWsrpProducerRegistry().getOfferExtensions());
        WsrpProducerRegistryDocument missing = WsrpProducerRegistryDocument.Factory.parse(
            "<wsrp-producer-registry xmlns=\"" + ns + "\">" + settings + templates
                + "</wsrp-producer-registry>");
        assertThrows(XmlException.class,
            () -> DescriptorUtils.validate("portal", "/WEB-INF/wsrp-producer-registry.xml", missing));
    }

    // ---- helpers

    /**
     * Writes the object as the body of a WSRP 1.0 SOAP message, sends it through bytes and
     * returns the body element read back.
     */
    private static Element roundTrip(IMarshallable object, String element) throws Exception {
        Message message = MessageFactory.getInstance().createSoapMessage();
        object.writeTo(message.getSoapPart().createBodyContent(element, Constants.WSRP_V1_TYPES));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        message.writeTo(bytes);
        Message read = MessageFactory.getInstance().createMessage(
            Collections.singletonMap("Content-Type",
                Collections.singletonList(message.getContentType())),
            new ByteArrayInputStream(bytes.toByteArray()));
        return read.getSoapPart().getBodyContentAsElement();
    }

    private static String producer() throws Exception {
        return PortalServer.base().replace("/portal", "/producer");
    }

    /** The text of the producer's <b class="name"> element. */
    private static String value(String html, String name) {
        Matcher m = Pattern.compile("class=\"" + name + "\">([^<]*)<").matcher(html);
        assertTrue(m.find(), name + " in " + html);
        return m.group(1).replace("&amp;", "&");
    }

    /** The href of the producer's link of the class. */
    private static String link(String html, String name) {
        Matcher m = Pattern.compile("<a class=\"" + name + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(m.find(), name + " link in " + html);
        return m.group(1).replace("&amp;", "&");
    }

    /** The action of the producer's form with the interaction state. */
    private static String formAction(String html, String interactionState) {
        Matcher m = Pattern.compile("action=\"([^\"]*wsrp-interactionState=" + interactionState + ")\"")
            .matcher(html);
        assertTrue(m.find(), interactionState + " form in " + html);
        return m.group(1).replace("&amp;", "&");
    }
}
