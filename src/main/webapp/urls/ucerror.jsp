<%-- Error page of the URL compression servlet (its errorPage init parameter): the servlet
     forwards here when a compressed URL cannot be expanded. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.util.Escaper,
            com.bea.portlet.compression.UrlCompressionServlet" %>
<%
    Object error = request.getAttribute(UrlCompressionServlet.URL_COMPRESSION_ERROR);
%>
<p class="ucerror">The link cannot be followed: <%= Escaper.encode(String.valueOf(error instanceof Throwable ? ((Throwable) error).getMessage() : error), false) %></p>
