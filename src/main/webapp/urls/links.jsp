<%-- Content of the links portlet of urls.portal: one link per kind of portal URL, each from the
     default URL template and, marked with its name, from the named template of the "template"
     request parameter ("compressed" when absent: URL compression). The "urlCompression" request
     parameter, when given, becomes the generic URL's _urlCompression switch. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.portlet.GenericURL,
            com.bea.portlet.PostbackURL,
            com.bea.portlet.ResourceURL,
            com.bea.portlet.StandalonePortletURL,
            com.bea.portlet.WindowURL" %>
<%
    String named = request.getParameter("template") != null ? request.getParameter("template") : "compressed";
    for (String template : new String[] {null, named}) {
        String suffix = template == null ? "" : "-" + template;

        GenericURL generic = GenericURL.createGenericURL(request, response);
        generic.addParameter("note", "plain & simple");
        if (request.getParameter("urlCompression") != null) {
            generic.addParameter("_urlCompression", request.getParameter("urlCompression"));
        }
        PostbackURL postback = PostbackURL.createPostbackURL(request, response);
        postback.addParameter(GenericURL.PAGE_LABEL_PARAM, "target");
        postback.addParameter("note", "via postback");
        WindowURL window = WindowURL.createWindowURL(request, response, "target");
        window.setWindowState("maximized");
        WindowURL self = WindowURL.createWindowURL(request, response);
        self.setWindowState("maximized");
        StandalonePortletURL standalone = StandalonePortletURL.createStandalonePortletURL(request, response);
        standalone.setPortletUri("/hello.portlet");
        ResourceURL resource = ResourceURL.createResourceURL(request, response);
        resource.setPath(request.getContextPath() + "/framework/skins/default/css/skin.css");

        GenericURL[] urls = {generic, postback, window, self, standalone, resource};
        String[] names = {"generic", "postback", "window", "self", "standalone", "resource"};
        for (int i = 0; i < urls.length; i++) {
            if (template != null) {
                urls[i].setTemplate(template);
            }
            out.println("<a id=\"" + names[i] + suffix + "\" href=\"" + urls[i] + "\">" + names[i] + suffix + "</a>");
        }
    }
%>
