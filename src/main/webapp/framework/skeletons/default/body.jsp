<%-- Body: the body element with its presentation attributes and onload/onunload scripts. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.application.BodyPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        out.print("<body");
        BodyPresentationContext.getBodyPresentationContext(request).getAttributeRenderer().render(out);
        out.println(">");
    } else {
        out.println("</body>");
    }
%>
