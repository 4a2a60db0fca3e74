/*
 * Works out which nodes of a MetaUIControl tree a request needs for a given current page. The
 * constructor gathers common nodes once: whatever the IPCPortletsVisitor-driven walk marks as
 * required, plus the root, plus every node from the desktop down to the first Book on each branch,
 * those Books being the primary books. createPartialTreeNodes then finds the path from a primary
 * book to the page with the given label, caching it per label, and adds the page contents along
 * that path, the other primary books and required pages limited to active pages, and the active
 * descendants of the current node when it is a Book. A null set of active page labels means every
 * page counts as active.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.nf.factories.visitor.AncestorsVisitor;
import com.bea.netuix.nf.factories.visitor.DescendantsVisitor;
import com.bea.netuix.nf.factories.visitor.IPCPortletsVisitor;
import com.bea.netuix.nf.factories.visitor.RequiredNodes;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.util.Pair;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PartialTreeGenerator implements Serializable {
    private static final Debug DEBUG = Debug.getInstance(PartialTreeGenerator.class);

    protected static final String DEFINITION_LABEL_ATTRIBUTE = "definitionLabel";
    private static final String BOOKS_RETURN_TO_DEFAULT_PAGE = "returnToDefaultPage";
    private static final String BOOKS_DEFAULT_PAGE = "defaultPage";

    // cache page label -> pageAncestorInfo objects
    private ConcurrentMap<String, PageAncestorInfo> pageAncestorInfoCache = new ConcurrentHashMap<>();

    /**
     * The first Book found on each branch under the desktop; stays null when the root's first
     * child is not a Desktop.
     */
    private Set<MetaUIControl> primaryBookNodes;

    /**
     * Shared by every partial tree; also lists the required pages whose sub-trees each tree adds.
     */
    private RequiredNodes commonPartialTreeNodes;



    public PartialTreeGenerator(MetaUIControl root) {
        if ( DEBUG.ON ) {
            DEBUG.out("Creating a set of common partial tree nodes");
        }
        this.commonPartialTreeNodes = getRequiredNodes(root);
        this.commonPartialTreeNodes.add(root);
        
        // Only the root's first child is checked as the desktop; get(0) throws
        // IndexOutOfBoundsException if the root has no children.
        MetaUIControl desktop = (MetaUIControl) root.getChildren().get(0);
        if (desktop != null && desktop.getControlClass() == Desktop.class) {
            this.primaryBookNodes = new HashSet<>();
            // The desktop and every node above the primary books join the common set, which
            // already holds the root and the required nodes.
            collectPrimaryBooksAndCommonNodes(desktop, this.primaryBookNodes, commonPartialTreeNodes);
        } else {
            if ( DEBUG.ON ) {
                DEBUG.out("desktop wasn't a Desktop: " + desktop);
            }
        }
    }

    public Set<MetaUIControl> getCommonPartialTreeNodes() {
        return this.commonPartialTreeNodes;
    }

    public Set<MetaUIControl> getPrimaryBookNodes() {
        return this.primaryBookNodes;
    }

    /**
     * Returns null when the label matches no Page or Book under a primary book, or when there are
     * no primary books; a non-null active label set may gain a book's default page label.
     */
    public Set<MetaUIControl> createPartialTreeNodes(String currentPageLabel, Set<String> previousActivePageLabels) {
        PageAncestorInfo pageAncestorInfo = getPageAncestorInfo(currentPageLabel);
        if ( pageAncestorInfo == null ) {
            if ( DEBUG.ON ) {
                DEBUG.out("pageAncestorInfo is null for page " + currentPageLabel);
            }
            return null;
        }
        // start out with path nodes
        Set<MetaUIControl> partialTreeNodes = pageAncestorInfo.clonePathNodes();

        // add the sub-trees of the pages on the path to the current page
        if ( pageAncestorInfo.getPageNodes() != null ) {
            List<MetaUIControl> pagesInPath = pageAncestorInfo.getPageNodes();
            // The pages themselves are already path nodes; only their contents are added here,
            // with nested books limited to their active pages.
            includePagesSubTreeNodes(pagesInPath, partialTreeNodes, previousActivePageLabels);
        }

        // add the other primary books to the partial tree nodes.
        for (Iterator<MetaUIControl> it = primaryBookNodes.iterator(); it.hasNext();) {
            MetaUIControl primaryBook = it.next();
            if (pageAncestorInfo.getPrimaryBook() != primaryBook) {
                partialTreeNodes.add(primaryBook);
                // add this book's sub-tree nodes
                includeActiveSubTreeNodes(primaryBook, partialTreeNodes, previousActivePageLabels, true);
            }
        }

        // add the sub-trees of the required pages
        if ( commonPartialTreeNodes.getRequiredPages() != null ) {
            List<MetaUIControl> requiredPages = commonPartialTreeNodes.getRequiredPages();
            includePagesSubTreeNodes(requiredPages, partialTreeNodes, previousActivePageLabels);
        }

        // add all the active nodes below the current node if it is a book
        if ( pageAncestorInfo.isCurrentPageNodeABook() == true ) {
            // add the book's default page to the active pages if the book returns to its default page
        	addBooksDefaultPage(pageAncestorInfo.getCurrentPageNode(), previousActivePageLabels);
        	
            includeActiveSubTreeNodes(pageAncestorInfo.getCurrentPageNode(), partialTreeNodes, previousActivePageLabels, true);
        }

        return partialTreeNodes;
    }

    /**
     * Adds the book's defaultPage label to the caller's active set when returnToDefaultPage parses
     * as true, ignoring case; a null set already means every page is active, so nothing is needed.
     */
    private void addBooksDefaultPage(MetaUIControl  book, Set<String> previousActivePageLabels)
    {
    	if(previousActivePageLabels == null)
    		return;

        boolean returnToDefaultPage = false;
        String defaultPageLabel = null;
        String propertyVal = null;
        
        propertyVal = book.getPropertyValue(BOOKS_RETURN_TO_DEFAULT_PAGE);
        if (propertyVal != null)
        {
        	returnToDefaultPage = Boolean.valueOf(propertyVal);
        	if(returnToDefaultPage)
        	{
    	     	defaultPageLabel = book.getPropertyValue(BOOKS_DEFAULT_PAGE);
    	     	// This changes the set the caller passed in, so the label remains in it after the
    	     	// call returns.
    	     	previousActivePageLabels.add(defaultPageLabel);
        	}
        }    	
    }
    /**
     * Adds the sub-tree nodes of each of the given pages to the current partial tree set.
     * @param pages
     * @param partialTreeNodes
     * @param previousActivePageLabels
     */
    private static void includePagesSubTreeNodes(List<MetaUIControl> pages, Set<MetaUIControl> partialTreeNodes, Set<String> previousActivePageLabels) {
        MetaUIControl pageNode;
        if(!pages.isEmpty()){
            for (int i = 0, n = pages.size(); i < n; i++) {
                pageNode = pages.get(i);
                includePageSubTreeNodes0(pageNode, partialTreeNodes, previousActivePageLabels,true);
            }
        }
    }

    /**
     * Adds every descendant of the first node, except that a nested Book is added with only its
     * active sub-tree; the contains check keeps a Book already in the set from being walked again.
     * The first node itself is never added and is walked fully even if it is a Book.
     */
    private static void includePageSubTreeNodes0(MetaUIControl node, Set<MetaUIControl> partialTreeNodes, Set<String> previousActivePageLabels, boolean isTheFirstNode) {
    	if(!isTheFirstNode && node.getControlClass() == Book.class){
    		if(!partialTreeNodes.contains(node)){
    			partialTreeNodes.add(node);
    			includeActiveSubTreeNodes(node, partialTreeNodes, previousActivePageLabels, true);
    		}
    		return;
    	}
    	
        if (!isTheFirstNode) {
        	partialTreeNodes.add(node);
        }

        List<MetaUIControl> children = node.getChildren();
        for (int i = 0, n = children.size(); i < n; i++) {
            MetaUIControl childNode = children.get(i);
            includePageSubTreeNodes0(childNode, partialTreeNodes, previousActivePageLabels,false);
        }
    }

    /**
     * Walks below node, always adding controls that are neither Page nor Book, and adding a Page
     * or Book only when active; an inactive one is skipped with its whole sub-tree. Example: a
     * book with pages A and B and active labels {A} adds A and its contents but nothing under B.
     */
    private static void includeActiveSubTreeNodes(MetaUIControl node, Set<MetaUIControl> partialTreeNodes, Set<String> previousActivePageLabels, boolean isTheFirstNode) {
        if ( isTheFirstNode == false && (node.getControlClass() == Page.class || node.getControlClass() == Book.class) ) {
            if ( isActivePageNode(node, previousActivePageLabels) == false ) {
                return;
            }
        }
        if ( isTheFirstNode == false ) {
            partialTreeNodes.add(node);
        }

        List<MetaUIControl> children = node.getChildren();
        for (int i = 0, n = children.size(); i < n; i++) {
            MetaUIControl childNode = children.get(i);
            includeActiveSubTreeNodes(childNode, partialTreeNodes, previousActivePageLabels, false);
        }
    }

    private static boolean isActivePageNode(MetaUIControl pageNode, Set<String> previousActivePageLabels) {
        // Null means no filter, so every page counts as active.
        if ( previousActivePageLabels == null ) {
            return true;
        }

        String pageLabel = pageNode.getPropertyValue(DEFINITION_LABEL_ATTRIBUTE);
        return previousActivePageLabels.contains(pageLabel);
    }

    private PageAncestorInfo getPageAncestorInfo(String currentPageLabel) {
        // Only found results are cached; a label missing from the tree is searched again on each
        // call. Concurrent callers may both build an entry for one label, and the later put
        // replaces the earlier.
        PageAncestorInfo pageAncestorInfo = pageAncestorInfoCache.get(currentPageLabel);
        if ( pageAncestorInfo == null ) {
            pageAncestorInfo = createPageAncestorInfo(currentPageLabel);
            if ( pageAncestorInfo != null ) {
                pageAncestorInfoCache.put(currentPageLabel, pageAncestorInfo);
            }
        }
        return pageAncestorInfo;
    }

    /**
     * Returns null when there are no primary books or no Page or Book under them carries the
     * label.
     */
    private PageAncestorInfo createPageAncestorInfo(String currentPageLabel) {
        PageAncestorInfo pageAncestorInfo = null;

        if (primaryBookNodes != null && primaryBookNodes.size() > 0) {
            pageAncestorInfo = new PageAncestorInfo(primaryBookNodes, currentPageLabel);
            if ( pageAncestorInfo.getCurrentPageNode() == null ) {
                pageAncestorInfo = null;
            }
        } else {
            if ( DEBUG.ON ) {
                DEBUG.out("mainBookNode is null");
            }
        }
        return pageAncestorInfo;
    }

    /**
     * Depth-first search for the node with the label; on the way back up each ancestor adds the
     * child it went through to the path, and Page children also to pageNodes, so pageNodes runs
     * from deepest to shallowest. Example: primary book P > page A > book B > page C, searching C,
     * gives pathNodes {C, B, A} and pageNodes [C, A]; P itself is not a path node.
     */
    private static boolean populatePageAncestorInfo(PageAncestorInfo pageAncestorInfo, MetaUIControl node, String currentPageLabel) {
        if ( isCurrentPageNode(node, currentPageLabel) == true ) {
            pageAncestorInfo.setCurrentPageNode(node);
            return true;
        }
        boolean foundCurrentPage = false;
        List<MetaUIControl> children = node.getChildren();
        for (int i = 0, n = children.size(); i < n; i++) {
            MetaUIControl childNode = children.get(i);
            // Under a Placeholder only Book and Theme children are searched.
            if (node.getControlClass() != Placeholder.class || isTraversable(childNode)) {
                foundCurrentPage = populatePageAncestorInfo(pageAncestorInfo, childNode, currentPageLabel);
                if ( foundCurrentPage == true ) {
                    pageAncestorInfo.addPathNode(childNode);

                    if ( childNode.getControlClass() == Page.class ) {
                        pageAncestorInfo.addPageNode(childNode);
                    }
                    // The first matching child in order wins, so a duplicated label resolves to
                    // the earliest one.
                    break;
                }
            }
        }
        return foundCurrentPage;
    }

    private static boolean isTraversable(MetaUIControl node) {
        // only books and themes below a placeholder are traversed
        if ( node.getControlClass() == Book.class || node.getControlClass() == Theme.class ) {
            return true;
        }
        return false;
    }

    private static boolean isCurrentPageNode(MetaUIControl node, String currentPageLabel) {
        if ( node.getControlClass() == Page.class || node.getControlClass() == Book.class ) {
            String pageLabel = node.getPropertyValue(DEFINITION_LABEL_ATTRIBUTE);
            if (pageLabel.equals(currentPageLabel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the nodes IPCPortletsVisitor matches, then for each adds all its descendants and
     * all its ancestors from rootNode into one RequiredNodes set.
     */
    private static RequiredNodes getRequiredNodes(MetaUIControl rootNode) {
        List<IPCPortletsVisitor.RequiredPortletNode> matchingNodes = new ArrayList<>();
        IPCPortletsVisitor.getInstance().visit(rootNode, matchingNodes);
        
        // common nodes for ALL PARTIAL TREES
        RequiredNodes nodes = new RequiredNodes();

        if (!matchingNodes.isEmpty()) { //there are nodes to visit for ancestors
            Pair<Set<MetaUIControl>, MetaUIControl> ancestorsObject = new Pair<>(nodes, null);
            ancestorsObject.first = nodes;

            final int numNodes = matchingNodes.size();
            for (int i = 0; i < numNodes; i++) {
                IPCPortletsVisitor.RequiredPortletNode requiredPortletNode = matchingNodes.get(i);
                // The Pair is reused; second names the portlet whose ancestors AncestorsVisitor
                // looks for on this pass.
                ancestorsObject.second = requiredPortletNode.getPortletNode();
                // visit all DESCENDANTS OF ALL IPC NODES
                DescendantsVisitor.getInstance().visit(requiredPortletNode.getPortletNode(), nodes);
                if ( requiredPortletNode.canFirePageChangeEvent() ) {
                    nodes.setPageTrackingEnabled(true);
                }
                // visit all ANCESTORS OF ALL IPC NODES
                AncestorsVisitor.getInstance().visit(rootNode, ancestorsObject);
                // Page tracking is switched on only for the ancestor walk of a portlet that can
                // fire page change events, then reset so the next portlet starts with it off.
                nodes.setPageTrackingEnabled(false);
            }
        }
        return nodes;
    }

    /**
     * Example: Desktop > X > Book1 and Desktop > Book2 give common nodes {Desktop, X, Book1,
     * Book2} and primary books {Book1, Book2}; nodes inside a Book are not visited.
     */
    public static void collectPrimaryBooksAndCommonNodes(MetaUIControl node, Set<MetaUIControl> primaryBooks, Set<MetaUIControl> commonNodes) {
        commonNodes.add(node);
        if ( node.getControlClass() == Book.class ) {
            primaryBooks.add(node);
            return;
        }
        for (int i = 0, n = node.getChildren().size(); i < n; i++) {
            MetaUIControl child = (MetaUIControl) node.getChildren().get(i);
            collectPrimaryBooksAndCommonNodes(child, primaryBooks, commonNodes);
        }
    }

    /**
     * Per-label result of the search: the node with the label, the primary book holding it, the
     * path nodes leading to it and the Page nodes among them.
     */
    private static class PageAncestorInfo {
        private List<MetaUIControl> pageNodes;
        // hold nodes in the ancestor path
        private Set<MetaUIControl> pathNodes = new HashSet<>();
        private MetaUIControl currentPageNode;
        private MetaUIControl primaryBook;

        /**
         * Tries the primary books in the set's iteration order and keeps the first that contains
         * the label; if none does, currentPageNode stays null and createPageAncestorInfo discards
         * the object.
         */
        public PageAncestorInfo(Set<MetaUIControl> primaryBooks, String currentPageLabel) {
            for (Iterator it = primaryBooks.iterator(); it.hasNext();) {
                MetaUIControl primaryBook = (MetaUIControl) it.next();
                boolean foundPage = populatePageAncestorInfo(this, primaryBook, currentPageLabel);
                if ( foundPage == true ) {
                    setPrimaryBook(primaryBook);
                    break;
                }
            }
        }

        public MetaUIControl getCurrentPageNode() {
            return this.currentPageNode;
        }

        /**
         * Assumes currentPageNode is set, which holds for every cached object since those without
         * one are discarded.
         */
        public boolean isCurrentPageNodeABook() {
            if ( currentPageNode.getControlClass() == Book.class ) {
                return true;
            }
            return false;
        }

        public void setCurrentPageNode(MetaUIControl currentPageNode) {
            this.currentPageNode = currentPageNode;
        }

        public Set<MetaUIControl> clonePathNodes() {
            if ( pathNodes == null ) {
                return null;
            }

            return new HashSet<>(pathNodes);
        }

        public Set<MetaUIControl> getPathNodes(){
        	return this.pathNodes;
        }
        
        public void addPathNode(MetaUIControl pathNode) {
            this.pathNodes.add(pathNode);
        }

        public List<MetaUIControl> getPageNodes() {
            return this.pageNodes;
        }

        /**
         * Created on the first Page added, so getPageNodes returns null when the path holds no
         * Page, a case the caller checks for.
         */
        public void addPageNode(MetaUIControl pageNode) {
            if (this.pageNodes == null) {
                this.pageNodes = new ArrayList<>();
            }
            pageNodes.add(pageNode);
        }

        public MetaUIControl getPrimaryBook() {
            return this.primaryBook;
        }

        public void setPrimaryBook(MetaUIControl primaryBook) {
            this.primaryBook = primaryBook;
        }
    }
}
