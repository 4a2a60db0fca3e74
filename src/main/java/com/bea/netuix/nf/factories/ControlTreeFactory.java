/*
 * Builds live control trees from a metadata root, choosing once, in the constructor, between a
 * partial and a full tree creator. The partial creator is used only when the application's default
 * state location is SESSION and the root's first child is a Desktop whose treeOptimizationEnabled
 * property parses to true. newInstance passes each build to the chosen creator and, while
 * statistics debugging is on, records the build time in seconds and the number of controls in the
 * new tree.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.util.NetuixStatistics;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.List;

import javax.servlet.ServletRequest;

/**
 * Creates the ControlTree for a component from its metadata.
 */
public class ControlTreeFactory implements Serializable {
   private static final Debug DEBUG = Debug.getInstance(ControlTreeFactory.class);

   private String contentType;
   private UIControlTreeCreator uiControlTreeCreator;

   public ControlTreeFactory(MetaUIControl root, String contentType) {
      if (DEBUG.ON)
         DEBUG.out("Creating ControlTreeFactory");

      this.contentType = contentType;
      // The creator is chosen here from the metadata and kept for the factory's lifetime; every
      // later build goes through it.
      this.uiControlTreeCreator = createUIControlTreeCreator(root);
   }

   public String getContentType() {
      return contentType;
   }

   public UIControlTreeCreator getUIControlTreeCreator() {
      return uiControlTreeCreator;
   }

   public void init() {
      this.uiControlTreeCreator.init();
   }

   /**
    * 
    * Create a ControlTree from the MetaUIControl specified for the component.
    * 
    * @return the ControlTree
    */
   public UIControl newInstance(ServletRequest req) {
      long start = 0L;
      if (NetuixStatistics.DEBUG.ON) {
         // The start time is taken only under the statistics flag, and elapsed time is computed
         // only under the same flag.
         start = System.nanoTime();
      }
      UIControl uiControlTree = uiControlTreeCreator.createUIControlTree(req);
      if (NetuixStatistics.DEBUG.ON) {
         // Nanoseconds become seconds, e.g. 2,500,000 ns gives 0.0025.
         double elapsed = (System.nanoTime() - start) / 1e9;
         NetuixStatistics.getInstance().uiControlTreeCreationTimes.add(elapsed);
         int controlCount = getControlCount(uiControlTree);
         NetuixStatistics.getInstance().controlTreeSizes.add(controlCount);
      }
      return uiControlTree;
   }

   private static int getControlCount(UIControl control) {
      // Counts the control itself plus all descendants recursively: a root with two children, one
      // of which has a child, gives 1 + 1 + (1 + 1) = 4.
      int count = 1;
      for (int i = 0; i < control.getChildCount(); i++) {
         count += getControlCount(control.getChild(i));
      }
      return count;
   }

   private UIControlTreeCreator createUIControlTreeCreator(MetaUIControl metaUIControlRoot) {
      boolean partialControlTreeCreationEnabled = isTreeOptimizationEnabled(metaUIControlRoot);
      if (partialControlTreeCreationEnabled) {
         if (DEBUG.ON)
            DEBUG.out("Using PartialUIControlTreeCreator");
         return new PartialUIControlTreeCreator(metaUIControlRoot);
      }
      else {
         if (DEBUG.ON)
            DEBUG.out("Using UIControlTreeCreator");
         return new UIControlTreeCreator(metaUIControlRoot);
      }
   }

   /*
    * Tree optimization needs session state location and a desktop with the treeOptimizationEnabled property set.
    */
   public static boolean isTreeOptimizationEnabled(MetaUIControl metaUIControlRoot) {
      boolean rval = false;
      // Comparing from the literal means a null state location takes the else branch and yields
      // false.
      if ("SESSION".equals(AppDescriptor.getInstance().getDefaultStateLocation())) {
         List children = metaUIControlRoot.getChildren();
         // A metadata root with no children cannot hold a desktop, so optimization is off.
         if (children.isEmpty()) {
            return rval;
         }
         // Only the first child is examined; any later children do not affect the result.
         MetaUIControl desktop = (MetaUIControl) children.get(0);
         if (desktop != null && desktop.getControlClass() == Desktop.class) {
            String value = desktop.getPropertyValue("treeOptimizationEnabled");
            if (null != value) {
               // Boolean.valueOf is true only for "true" in any letter case, so a value such as
               // "yes" leaves it off.
               rval = Boolean.valueOf(value);
            }
         }
      }
      else if (DEBUG.ON)
         DEBUG
               .out("Not using session state location; using "
                     + AppDescriptor.getInstance().getDefaultStateLocation() + " instead.  Tree optimization cannot be enabled");
      return rval;
   }

   public UIControl getFactoryRoot() {
      // Builds a tree through the creator's no-argument method, with no request supplied.
      return this.uiControlTreeCreator.createUIControlTree();
   }

   public MetaUIControl getMetaRoot() {
      return this.uiControlTreeCreator.getMetaUIControlRoot();
   }
}
