<%-- Desktop: writes the DOCTYPE of the skeleton's render format before the shell. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.laf.RenderFormat,
            com.bea.netuix.servlets.controls.application.DesktopPresentationContext,
            com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    if (RenderPhase.getRenderPhase(request).isBeginRenderPhase()) {
        RenderFormat format =
            DesktopPresentationContext.getDesktopPresentationContext(request).getRenderFormat();
        String name = format.getDoctypeName();
        if (name != null) {
            String publicId = format.getDoctypePublicId();
            String systemId = format.getDoctypeSystemId();
            out.print("<!DOCTYPE " + name);
            if (publicId != null) {
                out.print(" PUBLIC \"" + publicId + "\"");
            } else if (systemId != null) {
                out.print(" SYSTEM");
            }
            if (systemId != null) {
                out.print(" \"" + systemId + "\"");
            }
            out.println(">");
        }
    }
%>
