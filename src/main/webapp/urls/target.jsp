<%-- Content of the target portlet of urls.portal: echoes the "note" request parameter. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.util.Escaper" %>
<%
    String note = request.getParameter("note");
%>
<p class="target">Target page; note: <%= note == null ? "none" : Escaper.encode(note, false) %></p>
