<%-- Delete button dialog feature, rendered once per page after the first delete button: the
     confirmation asked before a window is removed (see buttondelete.jsp). --%>
<%@ page session="false" trimDirectiveWhitespaces="true" %>
<script type="text/javascript">function netuixConfirmDelete() { return confirm('Remove this portlet?'); }</script>
