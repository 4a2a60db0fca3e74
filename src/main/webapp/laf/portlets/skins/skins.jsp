<%-- Skins portlet of the look and feel sample: the current skin and skeleton, the skin image
     found for logo.gif and minimize.gif, and postback links switching the look and feel
     (LookAndFeel.reinit in the portlet's backing file). --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.laf.PortalLookAndFeel,
            com.bea.netuix.servlets.controls.application.LookAndFeel,
            com.bea.netuix.servlets.controls.portlet.PortletPresentationContext,
            com.bea.portlet.GenericURL,
            com.bea.portlet.PostbackURL" %>
<%!
    private static String link(HttpServletRequest request, HttpServletResponse response,
            String label, String query, String text) {
        PostbackURL url = PostbackURL.createPostbackURL(request, response);
        url.addParameter(GenericURL.WINDOW_LABEL_PARAM, label);
        for (String pair : query.split("&")) {
            String[] nv = pair.split("=");
            url.addParameter(nv[0], nv[1]);
        }
        return "<li><a class=\"switch\" href=\"" + url + "\">" + text + "</a></li>";
    }
%>
<%
    PortalLookAndFeel laf = PortalLookAndFeel.getInstance(request);
    String label = PortletPresentationContext.getPortletPresentationContext(request).getLabel();
%>
<p>Skin: <span class="skin"><%= LookAndFeel.getCurrentSkinPath(request) %></span>,
skeleton: <span class="skeleton"><%= LookAndFeel.getCurrentSkeletonPath(request) %></span>,
format: <span class="format"><%= laf.getSkeleton().getRenderFormat().getType() %></span></p>
<p>Skin images: logo.gif = <span class="logo"><%= laf.getSkin().resolveImagePath("logo.gif") %></span>,
minimize.gif = <span class="minimize"><%= laf.getSkin().resolveImagePath("minimize.gif") %></span></p>
<ul>
<%= link(request, response, label, "skin=default", "Default skin") %>
<%= link(request, response, label, "skin=sample", "Sample skin") %>
<%= link(request, response, label, "skin=sample&chromosome=warm", "Sample skin, warm chromosome") %>
<%= link(request, response, label, "skin=sample&skeleton=xhtml", "Sample skin, XHTML skeleton") %>
</ul>
