<%-- Form page of the sample Struts module; its form posts to the module's strutsGreet action. --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<p>Struts form page.</p>
<form method="post" action="<%= response.encodeURL(request.getContextPath() + "/strutsGreet.do") %>">
    <input type="text" name="name"/>
    <input type="submit" value="Greet"/>
</form>
