<%-- Second view of the sample Faces portlet: its link navigates back to the first view; its button's
     outcome is an action of the page flow m.MController, which shows the first view again. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="f" uri="http://java.sun.com/jsf/core" %>
<%@ taglib prefix="h" uri="http://java.sun.com/jsf/html" %>
<f:view>
<p>Faces second view.</p>
<h:form id="secondForm">
    <h:commandLink id="back" value="Back" action="back"/>
    <h:commandButton id="flow" value="Back through the page flow" action="/m/fromFaces.do"/>
</h:form>
</f:view>
