<%-- First view of the sample Faces portlet: its button navigates to the second view. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<f:view>
<p>Faces first view.</p>
<h:form id="firstForm">
    <h:commandButton id="next" value="Next" action="next"/>
</h:form>
</f:view>
