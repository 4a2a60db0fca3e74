<%-- Content of the client portlet of client.portal: the request's client classification. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.client.ClientClassifierFactory,
            com.bea.netuix.client.classifier.ClientClassifier" %>
<%
    ClientClassifier classifier = ClientClassifierFactory.getClientClassifier();
%>
<p class="client">Classification: <%= classifier.getClientClassification(request) %>;
recognized: <%= classifier.isRecognized(request) %>;
mobile: <%= classifier.isClassificationMatched(request, "mobile") %></p>
