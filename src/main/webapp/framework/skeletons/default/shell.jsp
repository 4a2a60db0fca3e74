<%-- Shell: the html element (with the render format's namespace, if it has one). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.application.ShellPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        String ns = ShellPresentationContext.getShellPresentationContext(request)
            .getRenderFormat().getNamespaceUri();
        out.println(ns == null ? "<html>" : "<html xmlns=\"" + ns + "\">");
    } else {
        out.println("</html>");
    }
%>
