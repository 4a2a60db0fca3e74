/*
 * Builds a tree of live controls from a MetaUIControl tree by instantiating each node's control
 * class, applying its properties and recursing into its children. createUIControlTree makes the
 * root uncached and calls populate. populate counts each parent's children, creates them in order
 * and descends only into those not taken from the per-node cache. The request-taking overload
 * ignores the request, and init() is an empty hook for subclasses.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.IAddable;
import com.bea.netuix.nf.UIControl;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.List;

import javax.servlet.ServletRequest;

public class UIControlTreeCreator implements Serializable {
   private static final Debug DEBUG = Debug.getInstance(UIControlTreeCreator.class);
   protected MetaUIControl metaUIControlRoot;

   public UIControlTreeCreator(MetaUIControl metaRoot) {
      assert metaRoot != null;

      this.metaUIControlRoot = metaRoot;
   }

   public MetaUIControl getMetaUIControlRoot() {
      return this.metaUIControlRoot;
   }

   public UIControl createUIControlTree() {
      if (DEBUG.ON) {
         DEBUG.out("Creating Full UIControl Tree");
      }

      UIControl root = (UIControl)prepareNewControl(this.metaUIControlRoot, false);
      populate(this.metaUIControlRoot, root);
      return root;
   }

   public UIControl createUIControlTree(ServletRequest servletRequest) {
      return this.createUIControlTree();
   }

   /**
    * Counts first so that setChildSizes runs before any addChild; for example, two Page children
    * and one child that is not a UIControl give sizes (2, 1).
    */
   protected static void populate(MetaUIControl parentMetaUIControl, IAddable parent) {
      List children = parentMetaUIControl.getChildren();
      int size = children.size();
      int controlCount = 0;
      int controlDataCount = 0;

      int i;
      for(i = 0; i < size; ++i) {
         MetaUIControl metaUIChild = (MetaUIControl)children.get(i);
         if (UIControl.class.isAssignableFrom(metaUIChild.getControlClass())) {
            ++controlCount;
         } else {
            ++controlDataCount;
         }
      }

      parent.setChildSizes(controlCount, controlDataCount);

      for(i = 0; i < size; ++i) {
         MetaUIControl metaUIChild = (MetaUIControl)children.get(i);
         boolean cacheEnabled = metaUIChild.isCacheEnabled();
         IAddable child = prepareNewControl(metaUIChild, cacheEnabled);
         parent.addChild(child);
         // Cached controls arrive already populated from prepareNewControl, so descending into
         // them again would add duplicate children.
         if (!cacheEnabled) {
            populate(metaUIChild, child);
         }
      }

   }

   /**
    * With caching, the first call builds and fully populates the control and stores it on the meta
    * node; every later call returns that same shared instance.
    */
   protected static IAddable prepareNewControl(MetaUIControl metauiControl, boolean useCachedControl) {
      IAddable control = null;
      if (useCachedControl) {
         control = metauiControl.getCachedControl();
         if (control == null) {
            control = prepareNewControl(metauiControl);
            populate(metauiControl, control);
            metauiControl.setCachedControl(control);
         }
      } else {
         control = prepareNewControl(metauiControl);
      }

      return control;
   }

   /**
    * Uses the no-argument constructor of the control class; any failure is logged and the method
    * returns null.
    */
   protected static IAddable prepareNewControl(MetaUIControl metauiControl) {
      try {
         IAddable control = (IAddable)metauiControl.getControlClass().newInstance();
         setControlProperties(control, metauiControl.getProperties());
         return control;
      } catch (Exception e) {
         NetUIxLoggerFactory.getLogger().scfb_unableToInstantiateControlEx(metauiControl.getControlClass().getName(), e);
         return null;
      }
   }

   /**
    * Applies the properties in list order through MetaFactoryHelper.setProperty.
    */
   protected static void setControlProperties(IAddable control, List properties) {
      if (!properties.isEmpty()) {
         int size = properties.size();

         for(int i = 0; i < size; ++i) {
            UIControlProperty controlProperty = (UIControlProperty)properties.get(i);
            MetaFactoryHelper.setProperty(control, controlProperty);
         }
      }

   }

   public void init() {
   }
}
