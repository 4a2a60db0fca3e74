package com.bea.netuix.nf.factories.visitor;

import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.portlet.events.FireActivatePageEvent;

import java.util.List;

/**
 * Determines how two portlets communicate with each other and stores
 * information used to eventually determine the composition of the portlet page.
 */
public class IPCPortletsVisitor implements Visitor {

    /**
     * Property name read from UIControlData children of a portlet.
     */
    private static final String ONLY_IF_DISPLAYED = "onlyIfDisplayed";

    /**
     * Types a portlet child must be assignable to before its onlyIfDisplayed property is read.
     */
    private static final Class[] ELEMENT_CLASSES = { UIControlData.class };

    private static final IPCPortletsVisitor IPC_PORTLETS_VISITOR = new IPCPortletsVisitor();

    /**
     * private constructor.
     */
    private IPCPortletsVisitor() {
    }

    /**
     * Returns the singleton's instance.
     *
     * @return the IPCPortletsVisitor instance.
     */
    public static IPCPortletsVisitor getInstance() {
        return IPC_PORTLETS_VISITOR;
    }

    /**
     * Visits the specified node and decides whether it is part of an
     * IPC chain and if it is, it creates a <code>RequiredPortletNode</code>.
     * The node information is then stored in the calling client's array
     * of portlet nodes.
     *
     * @param metaUIControl The node.
     * @param dataObject    A List of <code>RequiredPortletNode</code>
     *                      to be returned to the caller.
     * @return null
     */
    public Object visit(MetaUIControl metaUIControl, Object dataObject) {
        // A portlet that yields a node is not descended into, so portlets nested inside it are
        // never examined.
        RequiredPortletNode requiredPortletNode = getRequiredPortletNode(metaUIControl);
        if (requiredPortletNode != null) {
            // dataObject must be a mutable List of RequiredPortletNode. This cast is unchecked.
            List<RequiredPortletNode> list = (List<RequiredPortletNode>) dataObject;
            list.add(requiredPortletNode);
        } else {
            // A non-portlet, or a portlet with no qualifying child, is searched through its
            // children instead.
            List<MetaUIControl> children = metaUIControl.getChildren();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                MetaUIControl child = children.get(i);
                child.accept(this, dataObject);
            }
        }
        return null;
    }

    /**
     * Tells the caller whether or not there is no need for the caller to continue visiting, e.g., if there
     * is only one page portlet and the caller is a portlet visitor, then
     * isDone() would return <code>true</code> to tell the caller there is
     * only one portlet.
     *
     * @return <code>false<code>
     */
    public boolean isDone() {
        return false;
    }

    /**
     * Checks the specified node and if it returns a non-null Class and that
     * class is an instance of com.bea.netuix.servlets.controls.portlet.Portlet,
     * then checks to see if any of the node's children are
     * <code>UIControlData</code>s whose "onlyIfDisplayed" property is not true.
     * If any are, then a new <code>RequiredPortletNode</code> is created for the
     * portlet. If any of those children contain <code>FireActivatePageEvent</code>
     * UIControls, then this portlet is flagged as being
     * able to fire a page change event.
     * <p/>
     * If the specified node is not a <code>Portlet</code> or if there are no
     * such <code>UIControlData</code>s among the portlet's children then <code>null</code>
     * is returned.
     *
     * @param portletNode The node to check.
     * @return The <code>RequiredPortletNode</code>
     */
    private static RequiredPortletNode getRequiredPortletNode(MetaUIControl portletNode) {
        // Subclasses of Portlet count too. getControlClass() must not be null, or
        // Class.isAssignableFrom throws a NullPointerException.
        if (!Portlet.class.isAssignableFrom(portletNode.getControlClass())) {
            return null;
        }

        // Created only once the first qualifying child is found. It stays null if no child
        // qualifies.
        RequiredPortletNode requiredPortletNode = null;
        List<MetaUIControl> children = portletNode.getChildren();
        int size = children.size();
        //
        // Every child is checked for a UIControlData.
        //
        for (int i = 0; i < size; i++) {
            MetaUIControl childNode = children.get(i);

            // Only UIControlData children whose onlyIfDisplayed value is present and not "true"
            // (in any case) make the portlet required. Other children and missing values yield
            // true here.
            if (!onlyIfDisplayed(childNode)) {
                if (requiredPortletNode == null) {
                    requiredPortletNode = new RequiredPortletNode(portletNode);
                }
                // Only UIControlData children reach this point, which is what the assertion in
                // canFirePageChangeEvent relies on.
                if (canFirePageChangeEvent(childNode)) {
                    // The flag is only ever set true. Once one child fires page events, later
                    // children cannot clear it.
                    requiredPortletNode.setCanFirePageChangeEvent(true);
                }
            }
        }

        return requiredPortletNode;
    }

    /**
     * Checks the specified <code>MetaUIControl</code> to see if it
     * contains a <code>FireActivatePageEvent</code> UIControl.
     *
     * @param handleEventNode A <code>UIControlData</code>
     *                        <code>MetaUIControl</code>
     * @return <code>true</code> if it contains a <code>FireActivatePageEvent</code>
     *         control <code>false</code> if it does not.
     */
    private static boolean canFirePageChangeEvent(MetaUIControl handleEventNode) {
        // Holds because the only caller passes children that onlyIfDisplayed accepted as
        // UIControlData.
        assert isAssignableFrom(handleEventNode.getControlClass());

        List<MetaUIControl> children = handleEventNode.getChildren();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            MetaUIControl childNode = children.get(i);
            Class nodeClass = childNode.getControlClass();
            // Exact class match on direct children only. Subclasses of FireActivatePageEvent and
            // deeper descendants are not detected.
            if (nodeClass == FireActivatePageEvent.class) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks to see if the specified class is assignable to a member of the element class array.
     *
     * @param clazz Ths specified class.
     * @return <code>true</code> if the <code>Class</code> is assignable to
     *         a member of the elements class array, <code>false</code> otherwise.
     */
    private static boolean isAssignableFrom(Class clazz) {
        // Matches when clazz is any listed type or a subtype of one.
        for (int i = 0; i < ELEMENT_CLASSES.length; i++) {
            Class nodeClass = ELEMENT_CLASSES[i];
            if (nodeClass.isAssignableFrom(clazz)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the specified <code>MetaUIControl</code> to see if it is a <code>UIControlData</code>
     * with an "onlyIfDisplayed" property; if it is, the parsed boolean value of that property is
     * returned. Otherwise, <code>true</code> is returned.
     *
     * @param metaUIControl The <code>MetaUIControl</code>.
     * @return <code>true</code> or <code>false</code>.
     */
    private static boolean onlyIfDisplayed(MetaUIControl metaUIControl) {
        if (isAssignableFrom(metaUIControl.getControlClass())) {
            String value = metaUIControl.getPropertyValue(ONLY_IF_DISPLAYED);
            if (value != null) {
                // Boolean.valueOf yields true only for "true", ignoring case. Any other text,
                // including "yes", gives false.
                return Boolean.valueOf(value);
            }
        }

        // This default means non-data children and data children without the property never make a
        // portlet required.
        return true;
    }

    /**
     * Just a plain old content holder for use by
     * the IPC logic in the <code>IPCPortletsVisitor</code>
     * class.
     */
    public static class RequiredPortletNode {

        /**
         * Set only by the constructors; there is no setter.
         */
        private MetaUIControl portletNode;
        private boolean canFirePageChangeEvent;

        /**
         * Creates a new instance with the specified properties.
         *
         * @param portletNode The <code>MetaUIControl</code> portlet node.
         */
        public RequiredPortletNode(MetaUIControl portletNode) {
            this.portletNode = portletNode;
        }

        /**
         * Creates a new instance with the specified properties.
         *
         * @param portletNode           The <code>MetaUIControl</code> portlet node.
         * @param firePageChangeEvent Flag indicating whether or not the
         *                              portlet can fire a page change event.
         */
        public RequiredPortletNode(MetaUIControl portletNode, boolean firePageChangeEvent) {
            this.portletNode = portletNode;
            this.canFirePageChangeEvent = firePageChangeEvent;
        }

        /**
         * Returns a flag indicating whether or not this portlet
         * can fire a page change event.
         *
         * @return <code>true</code> if it can, otherwise,
         *         <code>false</code>.
         */
        public boolean canFirePageChangeEvent() {
            return canFirePageChangeEvent;
        }

        /**
         * Sets the page change event flag.
         *
         * @param firesPageChangeEvent the flag.
         */
        public void setCanFirePageChangeEvent(boolean firesPageChangeEvent) {
            canFirePageChangeEvent = firesPageChangeEvent;
        }

        /**
         * Returns the portletNode.
         *
         * @return the portlet node.
         */
        public MetaUIControl getPortletNode() {
            return portletNode;
        }
    }
}
