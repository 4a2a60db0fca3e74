<%-- Receiver portlet (view mode): shows the color the last colorChosen event carried. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<% Object color = request.getAttribute("sample.events.color"); %>
<p>Receiver color: <%= color == null ? "none" : color %></p>
