/*
 * Tree of control descriptions: each node holds a control class, an ordered list of name/value
 * properties, child nodes and a parent link, and the tree is later used to build the actual
 * UIControl tree. Nodes are built generically; the static init first swaps Page, Book and Portlet
 * descendants for their specific subclasses, then calls init on every node, parents before
 * children. Property lists for layout, menu and placeholder controls are shared through a static
 * cache keyed by the name and value arrays, so identical nodes reuse one resolved list. Equality
 * and the cached hash compare class, properties and children in order.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.nf.IAddable;
import com.bea.netuix.nf.factories.visitor.Visitor;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.layout.Layout;
import com.bea.netuix.servlets.controls.layout.Placeholder;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Menu;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.util.ArrayPair;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MetaUIControl implements Serializable
{
    private static final Debug debug = Debug.getInstance(MetaUIControl.class);

    /**
     * Only Desktop, matched by exact class, gets its own subclass here; Page, Book and Portlet
     * nodes start out generic and are replaced by init.
     */
    public static MetaUIControl createMetaUIControl(Class _controlClass)
    {
        if (_controlClass == Desktop.class) {
            return new MetaDesktop();
        }
        else {
            return new MetaUIControl(_controlClass);
        }
    }

    // -----------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------

    protected MetaUIControl( Class controlClass ) {
        this.controlClass = controlClass;
        // -1 marks the hash as not yet computed.
        hashCode = -1;
    }

    // -----------------------------------------------------------------------------
    // Public Methods
    // -----------------------------------------------------------------------------

    public static void init( MetaUIControl treeRoot ) {
        debug.out("calling MetUIControl.replaceWithStructuredNodes");
        // Replacement must come first so that init runs on the specific subclasses; the root node
        // itself is never replaced, only its descendants.
        replaceWithStructuredNodes(treeRoot);
        initNode(treeRoot);
    }

    /**
     * Pre-order: a node's init runs before any of its children's, which pages and portlets rely on
     * when they fetch their parent page's control.
     */
    private static void initNode( MetaUIControl node ) {
        node.init();

        List<MetaUIControl> children = node.children;
        if ( children != null ) {
            final int size = children.size();
            for ( int i = 0; i < size; i++ ) {
                MetaUIControl child = children.get(i);
                initNode(child);
            }
        }
    }

    /** This method will typically replace a generic control node with a more structured node; for instance
     * replacing a generic Book control node with a MetaBook node.
     */
    private static void replaceWithStructuredNodes( MetaUIControl node )
    {
        List<MetaUIControl> children = node.children;
        if ( children != null ) {
            final int size = children.size();
            for ( int i = 0; i < size; i++ ) {
                MetaUIControl child = children.get(i);
                MetaUIControl revisedChild = createSpecificMetaControl(child);
                // The new node takes over the old node's children, properties, cache flag and
                // parent, and every grandchild's parent link is repointed to it, so parent walks
                // during init reach the specific node.
                if ( revisedChild != child ) {
                    // we replaced the node, so remember to update relationships
                    children.set( i, revisedChild );
                    revisedChild.children = child.children;
                    // nothing should have requested the cache of this child prior to init
                    assert( child.cachedControl == null );
                    revisedChild.cacheEnabled = child.cacheEnabled;
                    revisedChild.properties = child.properties;
                    revisedChild.parent = child.parent;
                    List<MetaUIControl> grandchildren = revisedChild.children;
                    if ( grandchildren != null ) {
                        final int grandchildrenSize = grandchildren.size();
                        for ( int j = 0; j < grandchildrenSize; j++ ) {
                            MetaUIControl grandchild = grandchildren.get(j);
                            grandchild.setParent( revisedChild );
                        }
                    }
                }
                // Recurses into whichever node is now in the list, so replacement reaches the
                // whole tree.
                replaceWithStructuredNodes(revisedChild);
            }
        }
    }

    /**
     * Returns the specific MetaControl that replaces the given generic node, or the node itself if none applies.
     * This is so that the MetaUIControl tree may be built generically, but the nodes that exist are specific.
     */
    protected static MetaUIControl createSpecificMetaControl( MetaUIControl target ) {
        // these are the 'default' controls that will be replaced
        if ( target.controlClass == Page.class ) {
            // Page and Book are matched by exact class, so their subclasses stay generic; any
            // Portlet subclass becomes a MetaPortlet that keeps its own class.
            return new MetaPage(target.controlClass);
        }
        else if ( target.controlClass == Book.class ) {
            return new MetaBook();
        }
        else if (Portlet.class.isAssignableFrom(target.controlClass)) {
            return new MetaPortlet( target.controlClass );
        }
        return target;
    }

    /**
     * This is called when the Meta* hierarchy is being built to perform any initialization that is
     * necessary prior to using the MetaTree to create the actual UIControl tree.
     */
    protected void init()
    {
        // nothing to do at this level in the hierarchy
    }

    public Class getControlClass()
    {
        return controlClass;
    }

    /**
     * Depth-first, pre-order search that includes this node and matches by exact class identity;
     * the first match is returned, or null when there is none.
     */
    public MetaUIControl findChildRecursive( Class cl )
    {
        if ( cl == controlClass ) {
            return this;
        }

        if ( children != null ) {
            for ( MetaUIControl child: children ) {
                MetaUIControl control = child.findChildRecursive(cl);
                if ( control != null ) return control;
            }
        }
        return null;
    }

    /**
     * Same walk, but matches any node whose class is the given class or a subclass or implementer
     * of it.
     */
    public MetaUIControl findSubclassedChildRecursive( Class superclass )
    {
        if ( superclass.isAssignableFrom(controlClass) ) {
            return this;
        }

        if ( children != null ) {
            for ( MetaUIControl child: children ) {
                MetaUIControl control = child.findSubclassedChildRecursive(superclass);
                if ( control != null ) return control;
            }
        }
        return null;
    }

    public MetaUIControl findSubclassedChildRecursive( Class superclass, String attrName, String attrValue )
    {
        // A null attrValue matches only nodes that lack the property; a non-null one must equal
        // the value of the first property with that name.
        if ( superclass.isAssignableFrom(controlClass) ) {
            // returned attribute must equal given value
            if ( (attrValue != null) && (attrValue.equals(getPropertyValue(attrName))) ) {
                return this;
            }
            // if attr value given is null, then getPropertyValue must return null
            else if ( (attrValue == null) && (getPropertyValue(attrName) == null) ) {
                return this;
            }
        }

        if ( children != null ) {
            for ( MetaUIControl child: children ) {
                MetaUIControl control = child.findSubclassedChildRecursive(superclass, attrName, attrValue);
                if ( control != null ) return control;
            }
        }
        return null;
    }

    public void addChild( MetaUIControl control )
    {
        // Created lazily with capacity 5; the added node's parent is always reset to this node.
        if ( children == null ) {
            children = new ArrayList<>(5);
        }
        children.add( control );
        control.setParent( this );
    }

    public void addChild( int index, MetaUIControl control ) {
        if ( children == null ) {
            children = new ArrayList<>(5);
        }
        children.add( index, control );
        control.setParent( this );
    }

    /**
     * The index must already exist: on a newly created empty list, set throws
     * IndexOutOfBoundsException.
     */
    public void setChild( int index, MetaUIControl control ) {
        if ( children == null ) {
            children = new ArrayList<>(5);
        }
        children.set( index, control );
        control.setParent( this );
    }

    /**
     * Add a property to this UIControl that has the given name and value. Any control for which
     * canCacheProperties() returns true may not use this method; only {@link #addProperties(String[], String[])}
     * which allows several properties to be loaded at once using the cache.
     * @param name the property name.  must match a setter on the class
     * @param value the string value of the property which must be type-compatible with the setter argument type
     */
    public void addProperty( String name, String value )
    {
        assert( ! canCacheProperties() ); // need to use addProperties()
        if ( properties == null ) {
            properties = new ArrayList<>(5);
        }

        // Duplicate names are not checked; getPropertyValue returns the first one added.
        properties.add( new UIControlProperty( name, value ) );
    }

    public void addProperties( String[] names, String[] values )
    {
        // Meant to run at most once per node, before any addProperty call.
        assert properties == null; // properties can't be mixed
        assert( names.length == values.length );

        // An empty array leaves properties null, so the node reads as having no properties.
        if ( names.length == 0 ) return; // nothing to add

        if ( canCacheProperties() ) {
            // The key is the two arrays taken together; a later node with the same names and
            // values gets the same list object, shared rather than copied.
            ArrayPair<String, String> key = new ArrayPair<>(names, values);
            properties = cachedPropertyLists.get(key);
            if ( properties == null ) {
                buildProperties( names, values );

                // ensure methods are in cache so that the saved version's methods are filled out
                final int size = properties.size();
                // Resolving each setter now stores its method and converted value on the shared
                // property objects, so every node that reuses the list skips reflection.
                for ( int i = 0; i < size; i++ ) {
                    UIControlProperty property = properties.get(i);
                    MetaFactoryHelper.ensureSetterMethod( controlClass, property );
                }

                // save the set of cached properties since this UIControl type qualifies
                cachedPropertyLists.put( key, properties );
            }
        }
        else {
            buildProperties( names, values );
        }
    }

    private void buildProperties( String[] names, String[] values )
    {
        // Replaces any existing list; names and values are paired by index.
        properties = new ArrayList<>(names.length);

        for ( int i = 0; i < names.length; i++ ) {
            String name = names[i];
            String value = values[i];

            properties.add( new UIControlProperty( name, value ) );
        }
    }

    public void setProperty( String name, String value )
    {
        // Only portlet nodes may change properties this way.
        assert ( Portlet.class.isAssignableFrom(controlClass) );

        // if the property exists, set it
        List _properties = getProperties();
        int listSize = _properties.size();
        for ( int i = 0; i < listSize; i++ ) {
            UIControlProperty uiControlProperty = (UIControlProperty)_properties.get(i);

            // Updates the first property with that name in place; if none matches, a new one is
            // appended.
            if ( uiControlProperty.getPropertyName().equals(name) ) {
                uiControlProperty.setPropertyValue(value);
                return;
            }
        }

        // otherwise add it
        addProperty(name, value);
    }


    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    public void setCacheEnabled( boolean value )
    {
        this.cacheEnabled = value;
    }

    public IAddable getCachedControl()
    {
        return cachedControl;
    }

    public void setCachedControl( IAddable value )
    {
        cachedControl = value;
    }

    public void trimLists()
    {
        // Shrinks capacity once building is done; the casts hold because every list stored in
        // these fields by this class is an ArrayList.
        if ( children != null )
            ((ArrayList)children).trimToSize();
        if ( properties != null )
            ((ArrayList)properties).trimToSize();
    }

    public void removeProperty(String name)
    {
        // With no properties the size is 0, so the loop never touches the null field; only the
        // first match is removed.
        int listSize = getProperties().size();
        for (int i = 0; i < listSize; i++) {
            UIControlProperty uiControlProperty = properties.get(i);

            if (uiControlProperty.getPropertyName().equals( name )) {
                properties.remove(i);
                return;
            }
        }
    }

    public List<MetaUIControl> getChildren()
    {
        // Returns the live list, so changes made through it alter this node; with no children, an
        // immutable empty list comes back.
        return (children == null) ? Collections.<MetaUIControl>emptyList() : children;
    }

    public List<UIControlProperty> getProperties()
    {
        return (properties == null) ? Collections.<UIControlProperty>emptyList() : properties;
    }

    /**
     * Linear scan that returns the first match's value; it returns null when the name is absent,
     * so a missing property and one whose value is null look the same.
     */
    public String getPropertyValue( String name ) {
        List<UIControlProperty> _properties = getProperties();
        if ( !_properties.isEmpty() ) {
            int listSize = _properties.size();
            for ( int i = 0; i < listSize; i++ ) {
                UIControlProperty uiControlProperty = _properties.get(i);

                if ( uiControlProperty.getPropertyName().equals( name ) ) {
                    return uiControlProperty.getPropertyValue();
                }
            }
        }
        return null;
    }

    /**
     * Copies are always generic MetaUIControl or MetaDesktop, even from a subclass node. The
     * top-level copy keeps the source's parent, while each copied child gets the new node as
     * parent through addChild. The cached control and the hash are not carried over.
     */
    public MetaUIControl copy()
    {
        MetaUIControl newMetaUIControl = MetaUIControl.createMetaUIControl(controlClass);

        List sourceProperties, sourceChildren;
        int size;

        newMetaUIControl.setParent(parent);
        newMetaUIControl.setCacheEnabled(cacheEnabled);

        // copy UIControl properties
        sourceProperties = getProperties();
        size = sourceProperties.size();
        if (size > 0) {
            if ( canCacheProperties() ) {
                // Cacheable lists are shared, so the reference is reused. Other properties are
                // rebuilt one by one through addProperty, which asserts the class is not
                // cacheable.
                newMetaUIControl.properties = properties; // no copy or cache use needed
            }
            else {
                newMetaUIControl.properties = new ArrayList<>(size);
                for ( int i = 0; i < size; i++ ) {
                    UIControlProperty controlProperty = (UIControlProperty)sourceProperties.get(i);
                    newMetaUIControl.addProperty(controlProperty.getPropertyName(), controlProperty.getPropertyValue());
                }
            }
        }

        // copy children recursively
        sourceChildren = getChildren();
        size = sourceChildren.size();
        if (size > 0) {
            // Presized, then filled through addChild, which appends each copy and sets its parent.
            newMetaUIControl.children = new ArrayList<>(size);
            for ( int i = 0; i < size; i++ ) {
                MetaUIControl metaUIControl = (MetaUIControl)sourceChildren.get(i);
                newMetaUIControl.addChild(metaUIControl.copy());
            }
        }

        return newMetaUIControl;
    }

    private boolean canCacheProperties()
    {
        // Layout and Menu match together with their subclasses; Placeholder matches only by exact
        // class.
        if ( Layout.class.isAssignableFrom(controlClass) ) {
            return true;
        }
        else if ( Menu.class.isAssignableFrom(controlClass) ) {
            return true;
        }
        else if ( Placeholder.class == controlClass ) {
            return true;
        }

        return false;
    }

    // -----------------------------------------------------------------------------
    // Object Methods
    // -----------------------------------------------------------------------------

    public String toString()
    {
        StringBuilder str = new StringBuilder();
        // Example: a node with two children and property title=Home prints the class, "; 2
        // children." and a tab-indented "title = Home" line.
        str.append("printing MetaUIControl: ").append(controlClass).append("; ").append(getChildren().size()).append(" children.\n");

        List _properties = getProperties();
        for ( int i = 0; i < _properties.size(); i++ ) {
            UIControlProperty controlProperty = (UIControlProperty)_properties.get(i);
            str.append('\t').append(controlProperty.getPropertyName()).append(" = ").append(controlProperty.getPropertyValue()).append('\n');
        }

        return str.toString();
    }

    public String toShortString()
    {
        StringBuilder str = new StringBuilder();
        str.append(controlClass).append("");
        // Example: "class a.Page - label=home" when a definitionLabel is set; controlClass is
        // appended through its toString.
        String defLabel = getPropertyValue("definitionLabel");
        if (defLabel != null)
            str.append(" - label=").append(defLabel);
        return str.toString();
    }

    public String dumpTree()
    {
        StringBuilder sb = new StringBuilder();
        dumpTree(this, sb, "");
        return sb.toString();
    }

    private static void dumpTree(MetaUIControl node, StringBuilder builder, String indent)
    {
        builder.append(indent).append(node.toShortString()).append('\n');
        List<MetaUIControl> children = node.getChildren();
        for (MetaUIControl child: children)
        {
            // Each level of depth adds two spaces of indent.
            dumpTree(child, builder, indent+"  ");
        }
    }

    public Object accept( Visitor visitor, Object dataObject )
    {
        // Once the visitor reports done, the node is skipped and null is returned.
        if (!visitor.isDone()) {
            return visitor.visit(this, dataObject);
        }
        else {
            return null;
        }
    }

    /**
     * Requires the exact class MetaUIControl, so a subclass node such as a MetaPage equals only
     * itself. The class must be identical, then the property and child counts must match before
     * the element-wise comparison.
     */
    public boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        else if (o == null) {
            return false;
        }
        else if (o.getClass() != MetaUIControl.class) {
            return false;
        }

        MetaUIControl otherMetaUIControl = (MetaUIControl)o;
        if (controlClass != otherMetaUIControl.controlClass) {
            return false;
        }

        if (getProperties().size() != otherMetaUIControl.getProperties().size()) {
            return false;
        }

        if (getChildren().size() != otherMetaUIControl.getChildren().size()) {
            return false;
        }

        List _properties = getProperties();
        List otherProperties = otherMetaUIControl.getProperties();
        // Properties and children are compared position by position, so the same items in a
        // different order are unequal; identical child references skip the deep comparison.
        for (int i = 0; i < _properties.size(); i++) {
            UIControlProperty uiControlProperty = (UIControlProperty)_properties.get(i);
            UIControlProperty otherUiControlProperty = (UIControlProperty)otherProperties.get(i);

            if (!uiControlProperty.equals(otherUiControlProperty)) {
                return false;
            }
        }

        List _children = getChildren();
        List otherChildren = otherMetaUIControl.getChildren();
        for (int i = 0; i < _children.size(); i++) {
            MetaUIControl childNode = (MetaUIControl)_children.get(i);
            MetaUIControl otherChildNode = (MetaUIControl)otherChildren.get(i);

            if (childNode != otherChildNode) {
                if (!childNode.equals(otherChildNode)) {
                    return false;
                }
            }
        }

        return true;
    }

    public int hashCode()
    {
        // Computed once and kept, so later changes to properties or children are not reflected.
        // Example: class hash c with one property hash p and no children gives 29*c+p.
        if (hashCode == -1) {
            int result = controlClass.hashCode();

            List _properties = getProperties();
            int size = _properties.size();
            for (int i = 0; i < size; i++) {
                UIControlProperty uiControlProperty = (UIControlProperty)_properties.get(i);
                result = 29 * result + uiControlProperty.hashCode();
            }

            List _children = getChildren();
            size = _children.size();
            for (int i = 0; i < size; i++) {
                MetaUIControl childNode = (MetaUIControl)_children.get(i);
                result = 29 * result + childNode.hashCode();
            }

            hashCode = result;
        }

        return hashCode;
    }

    public MetaUIControl getParent()
    {
        return parent;
    }

    public void setParent(MetaUIControl parent)
    {
        this.parent = parent;
    }

    // -----------------------------------------------------------------------------
    // Private Variables
    // -----------------------------------------------------------------------------

    public static ConcurrentHashMap<ArrayPair<String, String>, List<UIControlProperty>> cachedPropertyLists = new ConcurrentHashMap<>();

    /**
     * Fixed at construction; it decides node replacement, property caching and equality.
     */
    private Class controlClass;
    private List<MetaUIControl> children;
    private List<UIControlProperty> properties;
    private boolean cacheEnabled;
    /**
     * Must still be null when a node is replaced during init, as the assert in
     * replaceWithStructuredNodes checks.
     */
    private IAddable cachedControl;

    private MetaUIControl parent;

    // cache hash code
    private int hashCode;
}
