<%-- Page the next action of the sample page flow m.MController forwards to. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ page import="org.apache.beehive.netui.core.urls.URLRewriterService, org.apache.beehive.netui.core.urls.URLType" %>
<%@ page import="org.apache.beehive.netui.pageflow.PageFlowUtils" %>
<%@ page import="com.bea.netuix.servlets.controls.content.PageflowURLHelper" %>
<% pageContext.setAttribute("flow", PageFlowUtils.getCurrentPageFlow(request, application)); %>
<p>Page flow next page: hello, <c:out value="${flow.lastName}"/>! Greetings so far: <c:out value="${flow.greetings}"/>.</p>
<p><a href="<%= URLRewriterService.rewriteURL(application, request, response, "back.do", URLType.ACTION) %>">Back</a>
<a href="<%= URLRewriterService.rewriteURL(application, request, response, "index.jsp", URLType.ACTION) %>">Form page</a>
<a href="<%= URLRewriterService.rewriteURL(application, request, response, "actionOverride:next", URLType.ACTION) %>">Greet a stranger</a>
<a href="<%= PageflowURLHelper.createURL(application, request, response, request.getContextPath() + "/m/back.do",
        PageflowURLHelper.ACTION_UNSECURE, "/m/MController.jpf", "adaptersHome") %>">Back (helper)</a></p>
