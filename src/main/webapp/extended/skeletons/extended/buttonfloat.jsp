<%-- Button of the extension sample skeleton: written by titlebar.jsp in the titlebar button order. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
