<%-- Begin page of the sample page flow m.MController: the skin path through the expression
     object "portal", and a form posting to the next action. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%@ page import="org.apache.beehive.netui.core.urls.URLRewriterService, org.apache.beehive.netui.core.urls.URLType" %>
<p>Page flow begin page.</p>
<p>Skin: ${portal.skin.currentSkinPath}</p>
<form method="post" action="<%= URLRewriterService.rewriteURL(application, request, response, "next.do", URLType.ACTION) %>">
    <input type="text" name="<%= URLRewriterService.getNamePrefix(application, request, "name") %>name"/>
    <input type="submit" value="Greet"/>
</form>
