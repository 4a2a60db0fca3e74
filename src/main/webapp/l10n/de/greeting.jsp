<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Guten Morgen</p>
