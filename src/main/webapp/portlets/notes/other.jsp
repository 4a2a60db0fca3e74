<%-- Second JSP of the notes portlet, reached with _jspcc; a link switches back to view.jsp. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.portlet.PortletPresentationContext,
            com.bea.portlet.GenericURL,
            com.bea.portlet.PostbackURL" %>
<%
    PostbackURL back = PostbackURL.createPostbackURL(request, response);
    back.addParameter(GenericURL.WINDOW_LABEL_PARAM,
        PortletPresentationContext.getPortletPresentationContext(request).getLabel());
    back.addParameter("_jspcc", "/portlets/notes/view.jsp");
%>
<p>This is the other JSP of the notes portlet.</p>
<p><a class="jspcc" href="<%= back %>">Back to the notes</a></p>
