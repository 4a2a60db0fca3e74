package com.bea.netuix.nf.factories.visitor;

import com.bea.netuix.nf.factories.MetaUIControl;

import java.util.List;
import java.util.Set;

/**
 * Finds the specified node's descendants.
 */
public class DescendantsVisitor implements Visitor {

    /**
     * Stateless. The caller's Set carries the result, so one instance is shared.
     */
    private final static DescendantsVisitor DESCENDANTS_VISITOR = new DescendantsVisitor();

    /**
     * private constructor.
     */
    private DescendantsVisitor() {
    }

    /**
     * Returns the singleton's instance.
     *
     * @return the <code>DescendantsVisitor</code> instance.
     */
    public static DescendantsVisitor getInstance() {
        return DESCENDANTS_VISITOR;
    }

    /**
     * Visits the specified node.
     *
     * @param node       The node to visit.
     * @param dataObject The Set of descendants to be returned to the caller.
     * @return <code>null</code>.
     */
    public Object visit(MetaUIControl node, Object dataObject) {
        assert (dataObject != null);
        assert (dataObject instanceof Set);

        // Raw cast. The caller supplies and owns the set, which holds MetaUIControl nodes.
        Set nodes = (Set) dataObject;

        // The visited node itself is included. Recursion walks getChildren() directly rather than
        // going back through accept().
        includeDescendants(node, nodes);

        // The result is only in the caller's set.
        return null;
    }

    /**
     * Tells the caller whether or not there is no need for the caller to continue visiting, e.g., if there
     * is only one NetUIx Page control and the caller is a page visitor, then isDone() would return
     * <code>true</code> to tell the caller there is only one page.
     *
     * @return <code>false</code>
     */
    public boolean isDone() {
        return false;
    }

    /**
     * Helper method which recursively adds the node's descendants to the specified set.
     *
     * @param node  The node whose descendants should be added to the specified set.
     * @param nodes The set which will contain the nodes descendants; also, the node itself is added
     *              to this set as it is a descendant of the specified node.
     */
    private static void includeDescendants(MetaUIControl node, Set nodes) {
        // Added before its children. The set is not checked before descending, so the tree must be
        // acyclic.
        nodes.add(node);

        List children = node.getChildren();
        int size = children.size();
        //
        // Recurse through all the node's children until all of it's descendants are included in
        // set.
        //
        for (int i = 0; i < size; i++) {
            MetaUIControl metaUIControl = (MetaUIControl) children.get(i);
            includeDescendants(metaUIControl, nodes);
        }
    }
}
