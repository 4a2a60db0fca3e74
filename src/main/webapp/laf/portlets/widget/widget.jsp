<%-- Widget portlet of the look and feel sample: its script and stylesheet come from its window
     dependencies file (lafDependenciesUri). --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p class="widget">This portlet brings its own script and stylesheet.</p>
