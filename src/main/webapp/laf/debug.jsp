<%-- Content of the look and feel sample's Debug control: the control's text, handed over as the
     request attribute wlpDebugInfo. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.servlets.controls.application.DebugInfo,
            com.bea.netuix.servlets.util.Escaper" %>
<div class="debug">Debug: <%= Escaper.encode(((DebugInfo) request.getAttribute("wlpDebugInfo")).getText(), false) %></div>
