/*
 * Swaps a desktop's LookAndFeel child for a new one built from stored look-and-feel content.
 * insertExtension finds the index of the first LookAndFeel child and builds a fresh LookAndFeel
 * control. It adds a property only for each non-null content value, and optionally adds a
 * TitlebarButtonOrder child rebuilt from the stored button names. It then puts the new control at
 * that same index. Nothing from the old look and feel carries over, so a value left null in the
 * content is absent rather than inherited.
 */
package com.bea.netuix.servlets.extension;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.factories.MetaUIControl;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.NamedButton;
import com.bea.netuix.servlets.controls.application.laf.OtherButtons;
import com.bea.netuix.servlets.controls.application.laf.TitlebarButtonOrder;

import java.util.List;

/**
 *  An extension for a desktop, holding the look and feel content that
 *  replaces the desktop's existing look and feel.
 */
public class DesktopExtension {

    /**
     * Package-private and set only by the constructor.
     */
    LookAndFeelExtensionContent lookAndFeelExtensionContent;

    public DesktopExtension(LookAndFeelExtensionContent lookAndFeelExtensionContent) {

        this.lookAndFeelExtensionContent = lookAndFeelExtensionContent;
    }


    public void insertExtension(MetaUIControl parentControl) 
    {
        assert parentControl.getControlClass() == Desktop.class :
            "parent control class should have been Desktop; found " + parentControl.getControlClass();

        // Counts the children before the first LookAndFeel; with children [Shell, LookAndFeel,
        // Book], the loop stops with index 1. If none is found, index ends equal to the child
        // count.
        int index = 0;
        List<MetaUIControl> children = parentControl.getChildren();

        for( MetaUIControl child : children )
        {
            if( child.getControlClass() == LookAndFeel.class ) break;
            index ++;
        }
        // A desktop with no LookAndFeel child is left unchanged after the log call.
        if( index >= children.size() ) // ERROR: did not find LAF
        {
            NetUIxLoggerFactory.getLogger().desktopExtensionMissingLaf();
            return;
        }

        // Built from scratch, so only the properties set below appear on the replacement.
        MetaUIControl laf = MetaUIControl.createMetaUIControl(LookAndFeel.class);

        // set native properties
        if(lookAndFeelExtensionContent.getDefaultWindowIcon() != null)
            laf.addProperty("defaultWindowIcon", lookAndFeelExtensionContent.getDefaultWindowIcon());
        if(lookAndFeelExtensionContent.getDefaultWindowIconPath() != null)
            laf.addProperty("defaultWindowIconPath", lookAndFeelExtensionContent.getDefaultWindowIconPath());
        if(lookAndFeelExtensionContent.getDescription() != null)
            laf.addProperty("description", lookAndFeelExtensionContent.getDescription());
        if(lookAndFeelExtensionContent.getDefinitionLabel() != null)
            laf.addProperty("definitionLabel", lookAndFeelExtensionContent.getDefinitionLabel());
        if(lookAndFeelExtensionContent.getSkeleton() != null)
            laf.addProperty("skeleton", lookAndFeelExtensionContent.getSkeleton());
        if(lookAndFeelExtensionContent.getSkeletonPath() != null)
            laf.addProperty("skeletonPath", lookAndFeelExtensionContent.getSkeletonPath());
        if(lookAndFeelExtensionContent.getSkeletonChromosome() != null)
            laf.addProperty("skeletonChromosome", lookAndFeelExtensionContent.getSkeletonChromosome());
        if(lookAndFeelExtensionContent.getSkin() != null)
            laf.addProperty("skin", lookAndFeelExtensionContent.getSkin());
        if(lookAndFeelExtensionContent.getSkinPath() != null)
            laf.addProperty("skinPath", lookAndFeelExtensionContent.getSkinPath());
        if(lookAndFeelExtensionContent.getSkinChromosome() != null)
            laf.addProperty("skinChromosome", lookAndFeelExtensionContent.getSkinChromosome());
        if(lookAndFeelExtensionContent.getTitle() != null)
            laf.addProperty("title", lookAndFeelExtensionContent.getTitle());
        if(lookAndFeelExtensionContent.getMarkupName() != null)
            laf.addProperty("markupName", lookAndFeelExtensionContent.getMarkupName());

        if( lookAndFeelExtensionContent.getTitlebarButtonOrder() != null ) {
            MetaUIControl titlebarButtonOrder = MetaUIControl.createMetaUIControl(TitlebarButtonOrder.class);
            
            for( String buttonName : lookAndFeelExtensionContent.getTitlebarButtonOrder()) {
                MetaUIControl button = null;
                // The "wlp-otherbuttons" marker is the one CustomExtensions writes for an
                // other-buttons element; every other name becomes a NamedButton carrying that
                // name.
                if( buttonName.equals("wlp-otherbuttons")) {
                    button = MetaUIControl.createMetaUIControl(OtherButtons.class);
                } 
                else {
                    button = MetaUIControl.createMetaUIControl(NamedButton.class);
                    button.addProperty("name", buttonName);
                }
                // Buttons are added in list order, which keeps the order from the descriptor.
                titlebarButtonOrder.addChild( button );
            }
            
            laf.addChild( titlebarButtonOrder );
        }

        // Replaces only the slot that held the old LookAndFeel, so every other child of the
        // desktop keeps its position.
        parentControl.setChild(index,laf);


    }

}
