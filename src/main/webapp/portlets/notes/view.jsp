<%-- View mode of the notes portlet: the note kept by its backing file, a form posting a new note
     back to this portlet, a link changing the portlet's JSP (_jspcc) and one asking the backing
     file to activate the home page (JspContentContext.setActivePage). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.portlet.PortletPresentationContext,
            com.bea.netuix.servlets.util.Escaper,
            com.bea.portlet.GenericURL,
            com.bea.portlet.PostbackURL" %>
<%
    PortletPresentationContext portlet = PortletPresentationContext.getPortletPresentationContext(request);
    String label = portlet.getLabel();
    PostbackURL post = PostbackURL.createPostbackURL(request, response);
    post.addParameter(GenericURL.WINDOW_LABEL_PARAM, label);
    PostbackURL other = PostbackURL.createPostbackURL(request, response);
    other.addParameter(GenericURL.WINDOW_LABEL_PARAM, label);
    other.addParameter("_jspcc", "/portlets/notes/other.jsp");
    PostbackURL home = PostbackURL.createPostbackURL(request, response);
    home.addParameter(GenericURL.WINDOW_LABEL_PARAM, label);
    home.addParameter("goto", "home");
    Object note = request.getAttribute("note");
%>
<p class="note">Note: <%= note == null ? "(none)" : Escaper.encode(note.toString(), false) %>
 (postbacks handled by the backing file: <%= request.getAttribute("postbacks") == null ? 0 : request.getAttribute("postbacks") %>)</p>
<form method="post" action="<%= post %>">
<input type="text" name="note"> <input type="submit" value="Save">
</form>
<p><a class="jspcc" href="<%= other %>">Show the other JSP</a></p>
<p><a class="goto" href="<%= home %>">Go to the home page</a></p>
