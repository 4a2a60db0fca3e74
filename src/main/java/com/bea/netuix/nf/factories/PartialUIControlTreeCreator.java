/*
 * Builds a UIControl tree for each request from a MetaUIControl tree, choosing among a full tree,
 * a partial tree and a shallow tree. createUIControlTree(ServletRequest) reads the _nfto,
 * _pageLabel and _nfls request parameters and the session's previously active page labels, then
 * createUIControlTree(String, Set) picks the tree shape. Partial and shallow trees come from
 * createPartialUIControlTree, which asks the PartialTreeGenerator which nodes to keep and walks
 * the meta tree with the filtering populate. The common node set, computed once in the
 * constructor, is shared by every build, and init() runs after construction to wire the primary
 * books into the MetaDesktop.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.IAddable;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.Meta;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Menu;
import com.bea.netuix.servlets.controls.page.MultiLevelMenu;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.page.SingleLevelMenu;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.portlet.PreferenceElement;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PartialUIControlTreeCreator extends UIControlTreeCreator {
    private static final Debug DEBUG = Debug.getInstance(PartialUIControlTreeCreator.class);
    /**
     * Read once at class load, and only the exact string "true" turns it on, so "TRUE" or "yes"
     * leave it false. When it is on, partial builds never use the shallow mode.
     */
    private static final boolean optimizeFirstRequest = System.getProperty("wlp.optimizeFirstRequest", "false").equals("true");
    private PartialTreeGenerator partialTreeGenerator;
    /**
     * Meta nodes that every partial tree keeps, in addition to the nodes the generator picks for
     * each request.
     */
    private Set<MetaUIControl> commonPartialTreeNodes;
    /**
     * Transient, so after deserialization it is false again and saving stops until
     * saveLastCreatedUIControlRoot() is called again.
     */
    private transient boolean saveLastCreatedUIControlRoot;
    /**
     * Held softly so the saved tree can be reclaimed under memory pressure, after which get()
     * returns null.
     */
    private transient SoftReference<UIControl> lastCreatedUIControlRoot;
    /**
     * Makes the first createUIControlTree(ServletRequest) call build the full tree, whatever the
     * request asks for.
     */
    private boolean firstCreate;

    static {
        // Logs a notice through the NetUIx logger once per class load when the system property is
        // set.
        if (optimizeFirstRequest) {
            NetUIxLoggerFactory.getLogger().deprecatedOptimizeFirstRequestFlag();
        }
    }

    public PartialUIControlTreeCreator(MetaUIControl root) {
        super(root);
        this.initialize(root);
        this.firstCreate = true;
    }

    /**
     * The generator is built from the same root the base class keeps, and its common nodes are
     * captured once here and reused by every later populate.
     */
    private void initialize(MetaUIControl root) {
        this.partialTreeGenerator = new PartialTreeGenerator(root);
        this.commonPartialTreeNodes = this.partialTreeGenerator.getCommonPartialTreeNodes();
    }

    /**
     * Does work only when tree optimization is enabled for the root and the meta tree holds a Meta
     * node or, failing that, a PreferenceElement node. It then initializes the meta tree and takes
     * the root's first child as the MetaDesktop. For each primary-book node from the generator, it
     * looks up the Book-derived node in the desktop whose definitionLabel matches, and stores the
     * resulting set on the desktop.
     */
    public void init() {
        MetaUIControl root = this.getMetaUIControlRoot();
        if (ControlTreeFactory.isTreeOptimizationEnabled(root)) {
            MetaUIControl meta = root.findChildRecursive(Meta.class);
            MetaUIControl pref = null;
            if (meta == null) {
                pref = root.findChildRecursive(PreferenceElement.class);
            }

            if (meta == null && pref == null) {
                DEBUG.out("using unstructured MetaUIControl tree ");
            } else {
                DEBUG.out("wiring up structured MetaUIControl tree ");
                MetaUIControl.init(root);
                MetaDesktop desktop = (MetaDesktop)root.getChildren().get(0);
                Set<MetaUIControl> nodes = this.partialTreeGenerator.getPrimaryBookNodes();
                // Two generator nodes that resolve to the same book collapse into one entry of
                // this set.
                HashSet<MetaBook> primaryBookNodes = new HashSet(nodes.size());
                Iterator<MetaUIControl> itr = nodes.iterator();

                while(itr.hasNext()) {
                    MetaUIControl node = (MetaUIControl)itr.next();
                    String attrName = "definitionLabel";
                    String defLabel = node.getPropertyValue(attrName);
                    MetaUIControl target = desktop.findSubclassedChildRecursive(Book.class, attrName, defLabel);
                    MetaBook book = (MetaBook)target;
                    primaryBookNodes.add(book);
                }

                desktop.setPrimaryBookNodes(primaryBookNodes);
            }
        }

    }

    public Set getCommonPartialTreeNodes() {
        return this.commonPartialTreeNodes;
    }

    /**
     * The first call on this creator always returns the full tree. Later calls honour _nfto (tree
     * optimization, on by default) and take the target page from _pageLabel. Unless _nfls turns it
     * off, they also read the previously active page labels from an existing session. Example:
     * _pageLabel=p1 with no session leaves the labels null, which gives a shallow tree; with
     * _nfto=false the page label stays null and the full tree is built.
     */
    public UIControl createUIControlTree(ServletRequest request) {
        if (this.firstCreate) {
            this.firstCreate = false;
            return this.createUIControlTree();
        } else {
            String pageLabel = null;
            Set<String> previousActivePageLabels = null;
            HttpServletRequest httpServletRequest = (HttpServletRequest)request;
            boolean treeOptimizationEnabled = true;
            String treeOptimizationParam = request.getParameter("_nfto");
            if (treeOptimizationParam != null) {
                if (DEBUG.ON) {
                    DEBUG.out("Found request scoped tree optimization parameter and is --> " + treeOptimizationParam);
                }

                // Boolean.valueOf is true only for "true" in any case, so any other value, even
                // "yes", disables optimization for this request.
                treeOptimizationEnabled = Boolean.valueOf(treeOptimizationParam);
            }

            if (treeOptimizationEnabled) {
                pageLabel = request.getParameter("_pageLabel");
                previousActivePageLabels = null;
                String loadStateParamValue = request.getParameter("_nfls");
                boolean nflsFlag = true;
                if (loadStateParamValue != null) {
                    nflsFlag = Boolean.valueOf(loadStateParamValue);
                }

                if (pageLabel != null && nflsFlag) {
                    // getSession(false) avoids creating a session just to look up labels; with no
                    // session the labels stay null.
                    HttpSession session = httpServletRequest.getSession(false);
                    if (session != null) {
                        String key = UIContext.getActivePageLabelsKey(httpServletRequest);
                        previousActivePageLabels = (Set)ContainerServicesFactory.getContainerServices().getWebappServices().getInternalAttribute(session, key);
                    }
                }
            }

            UIControl root = this.createUIControlTree(pageLabel, previousActivePageLabels);
            if (pageLabel != null) {
                // Fall back to the full tree when the requested page may not be viewed
                Page page = (Page)this.find(root, pageLabel);
                if (page != null && !page.isCapable1(WindowCapabilities.VIEW, httpServletRequest)) {
                    root = this.createUIControlTree();
                }
            }

            return root;
        }
    }

    /**
     * Depth-first, pre-order search that checks each control before its descendants and returns
     * the first Page whose label equals pageLabel, or null if none matches.
     */
    public UIControl find(UIControl control, String pageLabel) {
        Iterator iter = control.getChildren();

        while(iter.hasNext()) {
            UIControl curr = (UIControl)iter.next();
            if (curr instanceof Page) {
                Page page = (Page)curr;
                if (page.getLabel().equals(pageLabel)) {
                    return page;
                }
            }

            UIControl result = this.find(curr, pageLabel);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * A page label with a non-empty label set gives a partial tree, and a page label with a null
     * set gives a shallow one. A null label or an empty set gives the full tree. Whatever is built
     * is remembered in the soft reference once saving has been switched on.
     */
    public UIControl createUIControlTree(String currentPageLabel, Set<String> previousActivePageLabels) {
        UIControl root = null;
        if (currentPageLabel != null && previousActivePageLabels != null && !previousActivePageLabels.isEmpty()) {
            if (DEBUG.ON) {
                DEBUG.out("Creating Partial UIControl Tree");
            }

            root = this.createPartialUIControlTree(currentPageLabel, previousActivePageLabels, false);
        } else if (currentPageLabel != null && previousActivePageLabels == null) {
            if (DEBUG.ON) {
                DEBUG.out("Creating Shallow UIControl Tree");
            }

            root = this.createPartialUIControlTree(currentPageLabel, previousActivePageLabels, true);
        } else {
            if (DEBUG.ON) {
                DEBUG.out("Creating Full Control Tree");
            }

            root = super.createUIControlTree();
        }

        if (this.saveLastCreatedUIControlRoot) {
            this.lastCreatedUIControlRoot = new SoftReference(root);
        }

        return root;
    }

    /**
     * A null node set from the generator falls back to the full tree. Otherwise the root is
     * created uncached and filled by the filtering populate, then its Desktop is marked as
     * optimized and given its MetaDesktop.
     */
    private UIControl createPartialUIControlTree(String currentPageLabel, Set<String> previousActivePageLabels, boolean createShallowUIControlTree) {
        Set<MetaUIControl> partialTreeNodes = this.partialTreeGenerator.createPartialTreeNodes(currentPageLabel, previousActivePageLabels);
        if (partialTreeNodes == null) {
            if (DEBUG.ON) {
                DEBUG.out("partialTreeNodes is null -- Created Full UIControl Tree");
            }

            return this.createUIControlTree();
        } else {
            UIControl root = (UIControl)prepareNewControl(this.metaUIControlRoot, false);
            // Passing true as the last argument makes every placeholder and container eligible, so
            // only portlets outside both node sets are dropped. Passing false filters placeholders
            // and containers too.
            if (!optimizeFirstRequest && !AppDescriptor.getInstance().isOptimizeTreeFirstRequest()) {
                populate(this.metaUIControlRoot, root, partialTreeNodes, createShallowUIControlTree);
            } else {
                if (DEBUG.ON) {
                    DEBUG.out("Always optimizing first request, will not create a shallow control tree");
                }

                populate(this.metaUIControlRoot, root, partialTreeNodes, false);
            }

            // The desktop must be the root's first child, and its meta counterpart the meta root's
            // first child.
            Desktop desktop = (Desktop)root.getChild(0);
            desktop.setTreeWasOptimized(true);
            MetaDesktop metaDesktop = (MetaDesktop)this.metaUIControlRoot.getChildren().get(0);
            desktop.setMetaDesktop(metaDesktop);
            if (DEBUG.ON) {
                DEBUG.out("Created Partial UIControl Tree");
            }

            return root;
        }
    }

    /**
     * Meaningful only after saveLastCreatedUIControlRoot() and at least one tree build; it returns
     * null once the soft reference has been cleared.
     */
    public UIControl getLastCreatedUIControlRoot() {
        return (UIControl)this.lastCreatedUIControlRoot.get();
    }

    public void saveLastCreatedUIControlRoot() {
        this.saveLastCreatedUIControlRoot = true;
    }

    /**
     * Filtering version of the base populate. Portlets must be in the common or the per-request
     * node set before they are created, and placeholders must be too unless the multi-level-menu
     * flag is on. Created children are always added to the parent. A book that has a
     * MultiLevelMenu child and lies in either node set turns the flag on for its whole subtree,
     * and the flag passed in as ancestorMultiLevelMenu applies to everything below.
     */
    private void populate(MetaUIControl parentMetaUIControl, IAddable parent, Set<MetaUIControl> partialTreeNodes, boolean ancestorMultiLevelMenu) {
        List<MetaUIControl> children = parentMetaUIControl.getChildren();
        int size = children.size();
        boolean hasMultiLevelMenu = ancestorMultiLevelMenu;

        for(int i = 0; i < size; ++i) {
            // Reset for each sibling, so a flag raised by one book does not carry over to the
            // books after it.
            hasMultiLevelMenu = ancestorMultiLevelMenu;
            MetaUIControl childMetaUIControl = (MetaUIControl)children.get(i);
            if (childMetaUIControl.getControlClass() == Portlet.class) {
                if (!this.isEligibleToPopulate(childMetaUIControl, partialTreeNodes)) {
                    continue;
                }
            } else if (childMetaUIControl.getControlClass() == Placeholder.class && !this.isEligibleToPopulate(childMetaUIControl, partialTreeNodes, hasMultiLevelMenu)) {
                continue;
            }

            boolean cacheEnabled = childMetaUIControl.isCacheEnabled();
            IAddable child = prepareNewControl(childMetaUIControl, cacheEnabled);
            parent.addChild(child);
            // A cached control was already populated when it entered the cache, so only uncached
            // children are descended here.
            if (!cacheEnabled) {
                if (childMetaUIControl.getControlClass() == Book.class) {
                    hasMultiLevelMenu = hasMultiLevelMenu || this.hasMultiLevelMenu(childMetaUIControl, partialTreeNodes);
                } else if (isMenu(childMetaUIControl)) {
                    // Menus always get their complete subtree
                    populate(childMetaUIControl, child);
                    continue;
                }

                // An ineligible child stays a childless shell, except pages and books, which are
                // handled below.
                if (this.isEligibleToPopulate(childMetaUIControl, partialTreeNodes, hasMultiLevelMenu)) {
                    populate(childMetaUIControl, child, partialTreeNodes, hasMultiLevelMenu);
                } else if (childMetaUIControl.getControlClass() == Page.class || childMetaUIControl.getControlClass() == Book.class) {
                    // Pages and books outside the partial tree still keep their Meta children
                    List<MetaUIControl> grandchildren = childMetaUIControl.getChildren();

                    // cacheEnabled is false inside this branch, so the Meta children are always
                    // fresh instances.
                    for(int j = 0; j < grandchildren.size(); ++j) {
                        MetaUIControl grandchild = (MetaUIControl)grandchildren.get(j);
                        if (grandchild.getControlClass() == Meta.class) {
                            IAddable newChild = prepareNewControl(grandchild, cacheEnabled);
                            child.addChild(newChild);
                        }
                    }
                }
            }
        }

    }

    /**
     * Recognizes exactly the two known menu classes. With assertions enabled, any other Menu
     * subclass trips the assertion instead of being treated as a plain control.
     */
    private static boolean isMenu(MetaUIControl metaUIControl) {
        Class controlClass = metaUIControl.getControlClass();
        if (controlClass != SingleLevelMenu.class && controlClass != MultiLevelMenu.class) {
            assert !Menu.class.isAssignableFrom(controlClass) : "Detected new type of Menu, this class needs to be changed to handle the new Menu type";
            return false;
        } else {
            return true;
        }
    }

    /**
     * Themes are always eligible, and with the flag on so is every child; otherwise the child must
     * be in one of the node sets.
     */
    private boolean isEligibleToPopulate(MetaUIControl childMetaUIControl, Set<MetaUIControl> partialTreeNodes, boolean hasMultiLevelMenu) {
        if (!hasMultiLevelMenu && childMetaUIControl.getControlClass() != Theme.class) {
            return this.isEligibleToPopulate(childMetaUIControl, partialTreeNodes);
        } else {
            return true;
        }
    }

    private boolean isEligibleToPopulate(MetaUIControl childMetaUIControl, Set<MetaUIControl> partialTreeNodes) {
        return this.commonPartialTreeNodes.contains(childMetaUIControl) || partialTreeNodes.contains(childMetaUIControl);
    }

    /**
     * True when the book has a direct MultiLevelMenu child and the book itself, not the menu, is
     * in either node set. Only direct children are inspected.
     */
    private boolean hasMultiLevelMenu(MetaUIControl childMetaUIControl, Set<MetaUIControl> partialTreeNodes) {
        assert childMetaUIControl.getControlClass() == Book.class;

        int size = childMetaUIControl.getChildren().size();

        for(int i = 0; i < size; ++i) {
            MetaUIControl possibleMenu = (MetaUIControl)childMetaUIControl.getChildren().get(i);
            if (possibleMenu != null && possibleMenu.getControlClass() == MultiLevelMenu.class && (partialTreeNodes.contains(childMetaUIControl) || this.commonPartialTreeNodes.contains(childMetaUIControl))) {
                return true;
            }
        }

        return false;
    }
}
