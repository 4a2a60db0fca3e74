<%-- Content of the fork sample's portlets: a fixed text and the thread that rendered it. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Rendered content of the fork sample.</p>
<p class="thread"><%= Thread.currentThread().getName() %></p>
