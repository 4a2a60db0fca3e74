package com.bea.netuix.nf;

/**
 * When elements in the tree want to add children that do not implement the normal init, they implement this class.
 * The methods in IAddable inform a class about the parent it needs to add itself to.
 */
public interface IAddable {
    /**
     * Notifies the implementing class that it should add the specified child.
     *
     * @param child the child
     */
    void addChild(IAddable child);

    /**
     * Notifies the implementing class that it should add itself to the parent.
     *
     * @param parent the parent for the implementing class
     */
    void addToParent(UIControl parent);

    /**
     * Notifies the implementing class that it should add itself to the parent.
     *
     * @param parentData the parent data structure for the implementing class
     */
    void addToParent(UIControlData parentData);

    /**
     * Sets the sizes for the children.
     *
     * @param retainWidth  the width to retain
     * @param retainHeight the height to retain
     */
    void setChildSizes(int retainWidth, int retainHeight);
}
