<%-- Content of the cache sample's portlets: how many times this JSP has run in the web app. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" import="java.util.concurrent.atomic.AtomicInteger" %>
<%
    AtomicInteger runs;
    synchronized (application) {
        runs = (AtomicInteger) application.getAttribute("cache.sample.runs");
        if (runs == null) {
            runs = new AtomicInteger();
            application.setAttribute("cache.sample.runs", runs);
        }
    }
%>
<p class="render">Render number <%= runs.incrementAndGet() %></p>
