<%-- Async content of a portlet with asyncContent="ajax", rendered inside the window in place of
     its content: a placeholder div (id) that /framework/features/js/async.js fills with the markup
     the portlet's standalone URL (url) returns. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.util.Escaper,
            org.json.JSONObject" %>
<%
    String id = String.valueOf(request.getAttribute("id"));
    String url = String.valueOf(request.getAttribute("url")).replace("&amp;", "&");
%>
<div id="<%= Escaper.encode(id, false) %>" class="async-content">Loading...</div>
<script type="text/javascript">netuixAsyncContent(<%= JSONObject.quote(id) %>, <%= JSONObject.quote(url) %>);</script>
