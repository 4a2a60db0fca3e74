package com.bea.netuix.nf.factories.visitor;

import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.util.Pair;

import java.util.List;
import java.util.Set;

/**
 * Finds the specified node's ancestors.
 */
public class AncestorsVisitor implements Visitor {

    /**
     * The one shared instance holds no fields. All per-call data travels in dataObject, so the
     * same instance serves every search.
     */
    private final static AncestorsVisitor ANCESTORS_VISITOR = new AncestorsVisitor();

    /**
     * private constructor.
     */
    private AncestorsVisitor() {
    }

    /**
     * Returns the singleton's instance.
     */
    public static AncestorsVisitor getInstance() {
        return ANCESTORS_VISITOR;
    }

    /**
     * Visits the specified node.  If the specified node is an ancestor of the specified target node, then it will be
     * returned.
     *
     * @param node       The node to visit.
     * @param dataObject A <code>Pair</code> containing:  1, the Set of ancestors of the specified target node.
     *                   and 2, the node to match to, i.e., the target node to find ancestors of.
     * @return The node if it is an ancestor of the target node; otherwise, <code>null</code>.
     * @see com.bea.netuix.util.Pair
     */
    public Object visit(MetaUIControl node, Object dataObject) {
        assert (node != null);
        assert (dataObject != null);
        assert (dataObject instanceof Pair);

        // Unchecked cast. Callers must pass a Pair whose first is a mutable Set of ancestors and
        // whose second is the target node.
        Pair<Set<MetaUIControl>, MetaUIControl> pair = (Pair<Set<MetaUIControl>, MetaUIControl>) dataObject;
        Set<MetaUIControl> nodes = pair.first;
        MetaUIControl nodeToMatch = pair.second;

        //
        // If the node to visit is the node to match, then it is an ancestor of the node to match;
        // therefore, return the node.
        //
        if (node == nodeToMatch) {
            return node;
        }

        //
        // Look for the ancestor in the node's children as the node to match might not be an ancestor
        // of the node to visit.
        //
        List children = node.getChildren();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            MetaUIControl child = (MetaUIControl) children.get(i);
            // Depth-first search. It stops at the first child whose subtree holds the target, so
            // the siblings after it are never visited.
            Object nodeFound = child.accept(this, dataObject);
            if (nodeFound != null) {
                //
                // If the node to match is in this child's descendants, then the child is an ancestor of the
                // node to match so add it.
                //
                nodes.add(child);
                // Pass the target up, not the child, so that every level of the recursion sees a
                // non-null result and adds its own child. The set ends up holding the path below
                // the starting node down to and including the target. The starting node itself is
                // never added.
                return nodeFound;
            }
        }

        // The target is not under this node, and nothing was added to the set for this subtree.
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
        // The search ends through the return value, never through isDone().
        return false;
    }
}
