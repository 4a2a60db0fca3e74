<%-- Greeting portlet (edit mode): a form posting a new greeting (and an owner, which is
     read-only) back to this portlet; shows what the backing file reported. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
         import="com.bea.netuix.servlets.controls.portlet.PortletPresentationContext,
                 javax.portlet.PortletPreferences" %>
<%
    PortletPresentationContext ctx = PortletPresentationContext.getPortletPresentationContext(request);
    PortletPreferences prefs = ctx.getPortletPreferences(request);
    Object result = request.getAttribute("sample.prefs.result." + ctx.getInstanceLabel());
%>
<% if (result != null) { %><p>Result: <%= result %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/prefs.portal">
<input type="hidden" name="_nfpb" value="true">
<input type="hidden" name="_windowLabel" value="<%= ctx.getInstanceLabel() %>">
<p>Greeting: <input type="text" name="greeting" value="<%= prefs.getValue("greeting", "") %>"></p>
<p>Owner: <input type="text" name="owner" value="<%= prefs.getValue("owner", "") %>"></p>
<input type="submit" value="Save">
</form>
