<%-- Head: the head element. Head itself writes the title after the begin phase and the look and
     feel's render dependencies (links, scripts, styles, metas) before the end phase. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.jsp.RenderPhase" %>
<%
    out.println(RenderPhase.getRenderPhase(request).isBeginRenderPhase() ? "<head>" : "</head>");
%>
