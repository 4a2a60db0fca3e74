<%-- AJAX window hook, rendered around each book, page and portlet of a desktop with the rich
     client (disc) enabled: a div whose id is the window's hook id, the "hookId" an AJAX response
     gives with the window's new markup. The text before <content-break/> goes out before the
     window, the rest after it. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<div id="<%= request.getAttribute("id") %>"><content-break/></div>
