<%-- Theme: adds no markup; the themed controls render with the theme's skin and skeleton. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
