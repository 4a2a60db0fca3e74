<%-- Sender portlet: each color link posts back a color, which the sender's backing file fires as
     the custom event "colorChosen"; the notice link posts a notice to the notice board. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Pick a color:
<a href="<%= request.getContextPath() %>/events.portal?_nfpb=true&amp;_windowLabel=sender&amp;sender_color=red">red</a>
<a href="<%= request.getContextPath() %>/events.portal?_nfpb=true&amp;_windowLabel=sender&amp;sender_color=blue">blue</a></p>
<p><a href="<%= request.getContextPath() %>/events.portal?_nfpb=true&amp;_windowLabel=sender&amp;sender_notice=lunch">Post a notice</a></p>
