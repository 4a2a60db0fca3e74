<%-- Rich client (disc) feature, rendered around each control of a desktop with disc enabled.
     Mode HOOK (DiscHookFeature): a div whose id names the control's client context; the text
     before <content-break/> goes out before the control, the rest after it.
     Mode SCRIPT (DiscScriptFeature, after the control): creates the client context of that div,
     new bea.wlp.disc.context.<name>(<div id>, <properties as JSON>). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.application.laf.features.DiscHookFeature" %>
<%
    String id = DiscHookFeature.ID_PREFIX + request.getAttribute(DiscHookFeature.ID_VAR);
    if (DiscHookFeature.FeatureMode.HOOK.equals(request.getAttribute(DiscHookFeature.MODE_VAR))) {
        out.print("<div id=\"" + id + "\"><content-break/></div>");
    } else {
        out.println("<script type=\"text/javascript\">new bea.wlp.disc.context."
            + request.getAttribute(DiscHookFeature.NAME_VAR) + "(\"" + id + "\", "
            + request.getAttribute(DiscHookFeature.PROPERTIES_VAR) + ");</script>");
    }
%>
