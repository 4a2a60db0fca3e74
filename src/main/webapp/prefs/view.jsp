<%-- Greeting portlet (view mode): shows its preferences, read through the
     presentation context, and the outcome of a store in this request. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
         import="com.bea.netuix.servlets.controls.portlet.PortletPresentationContext,
                 javax.portlet.PortletPreferences, java.util.Arrays" %>
<%
    PortletPresentationContext ctx = PortletPresentationContext.getPortletPresentationContext(request);
    PortletPreferences prefs = ctx.getPortletPreferences(request);
    Object result = request.getAttribute("sample.prefs.result." + ctx.getInstanceLabel());
%>
<% if (result != null) { %><p>Result: <%= result %></p><% } %>
<p>Greeting: <%= prefs.getValue("greeting", "?") %></p>
<p>Owner: <%= prefs.getValue("owner", "?") %> (read-only: <%= prefs.isReadOnly("owner") %>)</p>
<p>Colors: <%= Arrays.toString(prefs.getValues("colors", new String[0])) %></p>
