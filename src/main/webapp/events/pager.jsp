<%-- Pager portlet: its page is activated when the sender is maximized. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Pager page, activated by the sender's maximize.</p>
