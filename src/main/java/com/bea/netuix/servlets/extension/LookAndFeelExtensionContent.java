/*
 * Holds thirteen look-and-feel values, each set once by the constructor and read back through a
 * getter of the matching name. There are no setters, so an instance keeps its values for its
 * lifetime, except that the button-order list is shared with the caller.
 */
package com.bea.netuix.servlets.extension;

import java.util.List;

/**
 * The look and feel a desktop extension puts in place of the desktop's own. Each value may be
 * null, meaning the new look and feel does not set it.
 */
public class LookAndFeelExtensionContent {
    /**
     * Fields are assigned only in the constructor; none is declared final, yet no method of the
     * class writes them later.
     */
    private String title;
    private String description;
    private String definitionLabel;
    private String skin;
    /**
     * Each path field sits next to its name field; the constructor takes them as separate
     * arguments and never derives one from the other.
     */
    private String skinPath;
    private String skinChromosome;
    private String skeleton;
    private String skeletonPath;
    private String skeletonChromosome;
    private String defaultWindowIcon;
    private String defaultWindowIconPath;
    private String markupName;
    /**
     * Holds the caller's list itself rather than a copy, so later changes to that list are visible
     * through getTitlebarButtonOrder.
     */
    private List<String> titlebarButtonOrder;

    /**
     * @param titlebarButtonOrder button names in titlebar order, "wlp-otherbuttons" standing for
     *        the remaining buttons; null when no order is configured
     */
    public LookAndFeelExtensionContent(String title,
                                       String description,
                                       String definitionLabel,
                                       String skin,
                                       String skinPath,
                                       String skinChromosome,
                                       String skeleton,
                                       String skeletonPath,
                                       String skeletonChromosome,
                                       String defaultWindowIcon,
                                       String defaultWindowIconPath,
                                       String markupName,
                                       List<String> titlebarButtonOrder) {
        // No argument is checked, so any of them, including the list, may arrive as null and is
        // returned unchanged by its getter.
        this.title = title;
        this.description = description;
        this.definitionLabel = definitionLabel;
        this.skin = skin;
        this.skinPath = skinPath;
        this.skinChromosome = skinChromosome;
        this.skeleton = skeleton;
        this.skeletonPath = skeletonPath;
        this.skeletonChromosome = skeletonChromosome;
        this.defaultWindowIcon = defaultWindowIcon;
        this.defaultWindowIconPath = defaultWindowIconPath;
        this.markupName = markupName;
        this.titlebarButtonOrder = titlebarButtonOrder;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDefinitionLabel() {
        return definitionLabel;
    }

    public String getSkin() {
        return skin;
    }

    public String getSkinPath() {
        return skinPath;
    }

    public String getSkinChromosome() {
        return skinChromosome;
    }

    public String getSkeleton() {
        return skeleton;
    }

    public String getSkeletonPath() {
        return skeletonPath;
    }

    public String getSkeletonChromosome() {
        return skeletonChromosome;
    }

    public String getDefaultWindowIcon() {
        return defaultWindowIcon;
    }

    public String getDefaultWindowIconPath() {
        return defaultWindowIconPath;
    }

    public String getMarkupName() {
        return markupName;
    }

    /**
     * Returns the stored reference, so a caller that changes the returned list also changes what
     * every other reader of this instance sees.
     */
    public List<String> getTitlebarButtonOrder() {
        return titlebarButtonOrder;
    }
}
