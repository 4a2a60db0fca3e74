/*
 * Holds a tree of plain data nodes that can sit under a UIControl or under another UIControlData;
 * unlike UIControl it has no lifecycle, parent link or context. The child list is created lazily:
 * getChildren builds an ArrayList on first use, while the read methods return null, zero or a
 * shared empty iterator if no list exists yet.
 */
package com.bea.netuix.nf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.util.EmptyIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class UIControlData implements Serializable, IAddable {

    /**
     * Shared by this class and UIControl as the iterator returned when a data list was never
     * created.
     */
    static EmptyIterator<UIControlData> EMPTY_ITERATOR =
            new EmptyIterator<UIControlData>();
    private ArrayList<UIControlData> children = null;

    public void addChild(UIControlData data) {
        if (data == null) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().nullControlData(this));
        }
        // Only a direct self-add is rejected here.
        if (data == this) {
            throw new IllegalArgumentException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().selfAddingControlDataError());
        }
        getChildren().add(data);
    }

    /**
     * Double dispatch: the child's addToParent calls back the typed addChild of this node, so a
     * UIControl child ends in UIControl.addToParent(UIControlData), which throws.
     */
    public void addChild(IAddable child) {
        child.addToParent(this);
    }

    public void addToParent(UIControl parent) {
        parent.addChild(this);
    }

    public void addToParent(UIControlData parent) {
        parent.addChild(this);
    }

    /** Returns the live list of children, creating it if needed. */
    ArrayList<UIControlData> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    /**
     * Returns the child UIControlData at the index.
     *
     * @param index the index for the requested child
     * @return child data stored at the index, or null if there are no children.
     */
    public UIControlData getChild(int index) {
        // If the list exists, an index out of range throws IndexOutOfBoundsException rather than
        // returning null.
        if (children != null) {
            return children.get(index);
        }
        return null;
    }

    public int getChildCount() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    public Iterator<UIControlData> getChildrenIterator() {
        if (children == null) {
            return UIControlData.EMPTY_ITERATOR;
        }
        return children.iterator();
    }

    /**
     * Data nodes hold no controls, so the control count must be zero; it must run before any child
     * is added.
     */
    public void setChildSizes(int childControlSize, int childControlDataSize) {
        assert (childControlSize == 0);
        assert (children == null);

        if (childControlDataSize > 0) {
            children = new ArrayList<>(childControlDataSize);
        }
    }
}
