<%@ page contentType="text/html;charset=UTF-8" %><%--
  Help mode of the sample Java portlet "hello", included by HelloPortlet.doHelp through the
  portlet's request dispatcher (init-param helpPage in WEB-INF/portlet.xml). The portlet request
  and config are request attributes of the include.
--%><%
    javax.portlet.RenderResponse portletResponse = (javax.portlet.RenderResponse) request.getAttribute("javax.portlet.response");
    javax.portlet.PortletConfig portletConfig = (javax.portlet.PortletConfig) request.getAttribute("javax.portlet.config");
    javax.portlet.PortletURL view = portletResponse.createRenderURL();
    view.setPortletMode(javax.portlet.PortletMode.VIEW);
%><div class="hello-help">
<p>Help for the <b><%= portletConfig.getPortletName() %></b> portlet: type a name and press Greet;
edit mode changes the greeting.</p>
<p>Window mode is <span class="hello-help-mode"><%= ((javax.portlet.RenderRequest) request.getAttribute("javax.portlet.request")).getPortletMode() %></span>.</p>
<a class="hello-view" href="<%= view %>">Back to the greeting</a>
</div>
