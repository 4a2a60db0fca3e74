<%-- Content of the counter portlet of state.portal: reads the portlet's portal attributes. The
     session-scoped "start" (declared in the desktop file) grows by one on each render; the
     request-scoped "greeting" is declared too, and "seen" is set here for this request only. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.attributes.PortalAttributes,
            com.bea.netuix.servlets.controls.portlet.PortletPresentationContext" %>
<%
    PortalAttributes attributes = PortalAttributes.Factory.getAttributesFromContext(
        PortletPresentationContext.getPortletPresentationContext(request));
    int count = attributes.getAttributeAsInt("start", PortalAttributes.Scope.SESSION) + 1;
    attributes.setAttribute("start", count, PortalAttributes.Scope.SESSION);
    Object seenBefore = attributes.getAttribute("seen", PortalAttributes.Scope.REQUEST);
    attributes.setAttribute("seen", "yes", PortalAttributes.Scope.REQUEST);
%>
<p>Counter: <%= count %>; greeting: <%= attributes.getAttribute("greeting", PortalAttributes.Scope.REQUEST) %>; seen before: <%= seenBefore %></p>
