<%-- Content of the tree portlets of treeopt.portal: tells whether the control tree of this
     request is a partial one and how many portlets it holds. --%>
<%@ page session="false" trimDirectiveWhitespaces="true"
    import="com.bea.netuix.nf.UIContext,
            com.bea.netuix.nf.UIControl,
            com.bea.netuix.servlets.controls.application.Desktop,
            com.bea.netuix.servlets.controls.portlet.Portlet,
            java.util.ArrayDeque,
            java.util.Deque,
            java.util.Iterator" %>
<%
    UIControl root = UIContext.getFromRequest(request).getTree();
    boolean partial = false;
    int portlets = 0;
    Deque<UIControl> todo = new ArrayDeque<UIControl>();
    todo.push(root);
    while (!todo.isEmpty()) {
        UIControl control = todo.pop();
        if (control instanceof Desktop) {
            partial = ((Desktop) control).isTreeWasOptimized();
        } else if (control instanceof Portlet) {
            portlets++;
        }
        for (Iterator it = control.getChildren(); it.hasNext(); ) {
            todo.push((UIControl) it.next());
        }
    }
%>
<p class="tree">Partial tree: <%= partial %>; portlets in the tree: <%= portlets %></p>
