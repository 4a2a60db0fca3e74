<%-- Title replacement feature of a portlet whose content sets its title while it renders
     (a remote portlet's producer title, a Java portlet's dynamic title).
     Mode CONTAINER (before the portlet renders): the buffered output becomes the portlet's title,
     the title in a span whose id names the portlet, so it can be replaced later.
     Mode REPLACEMENT (after the portlet rendered, only with a dynamic title): a script that puts
     the new (escaped) title into that span. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.portlet.JavaPortlet" %>
<%
    String id = "portletTitle_" + request.getAttribute(JavaPortlet.TITLE_ID);
    Object value = request.getAttribute(JavaPortlet.TITLE_VALUE);
    String title = value == null ? "" : value.toString();
    if (JavaPortlet.TitleMode.CONTAINER.equals(request.getAttribute(JavaPortlet.TITLE_MODE))) {
        out.print("<span id=\"" + id + "\">" + title + "</span>");
    } else {
        String js = title.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c")
            .replace("\r", "\\r").replace("\n", "\\n");
        out.println("<script type=\"text/javascript\">(function() { var title = "
            + "document.getElementById(\"" + id + "\"); if (title) { title.innerHTML = \""
            + js + "\"; } })();</script>");
    }
%>
