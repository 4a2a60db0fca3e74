<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Good morning</p>
