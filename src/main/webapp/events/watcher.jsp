<%-- Watcher portlet: lists what its event handlers noted during this request. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<% java.util.List notes = (java.util.List) request.getAttribute("sample.events.notes"); %>
<p>Watcher notes: <%= notes == null ? "none" : notes %></p>
