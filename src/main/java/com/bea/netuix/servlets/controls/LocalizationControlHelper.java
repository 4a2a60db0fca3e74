package com.bea.netuix.servlets.controls;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  This class contains a single public method:  localize.
 *
 */
 public class LocalizationControlHelper {

/**
 * Localize the control's title and description key.
 *
 * This method takes an instance of  ILocalizableControl as a parameter in order to
 * decouple localization from a specific class in a control hierarchy.
 *
 * @param control the control to be localized.
 */
public static void localize(ILocalizableControl control) {

    // With neither key set there is nothing to look up, so no bundle is loaded or searched for.
    if ((control.getTitleKey() == null) && (control.getDescriptionKey() == null)) {
         return;
    }

    // The control must also be a UIControl, or this cast throws ClassCastException.
    UIContext context = ((UIControl) control).getContext();
    Locale locale = context.getBundleLocale();
    ResourceBundle bundle = control.getBundle();
    // A bundle is only searched for when the control has none. The search stores the bundle it
    // finds on the control, so later calls skip it.
    if (bundle == null) {
         bundle = populateResourceBundle(control, locale);
    }
    if (bundle != null) {

        // Set the title.
        if (control.getTitleKey() != null) {
             String title = null;
             try {
                 title = bundle.getString(control.getTitleKey());
                 control.setTitle(title);
              }
              catch (MissingResourceException mre) {
                 // A missing title key leaves the existing title in place and only logs it.
                 NetUIxLoggerFactory.getLogger().cantFindBundleKey(
                    control.getTitleKey(), control.getLocalizationBundle(), control.getTitle());
              }
        }

        // Set the description
        if (control.getDescriptionKey() != null) {
             String description = null;
             try {
              description = bundle.getString(control.getDescriptionKey());
              control.setDescription(description);
             }
             catch (Exception e) {
                    NetUIxLoggerFactory.getLogger().cantFindBundleKey(
                    control.getDescriptionKey(), control.getLocalizationBundle(), control.getTitle());
             }
        }
    }
}


/**
 * This method will walk up the hierarchy of ILocalizableControls to find a ResourceBundle
 * that can be used to localize the current child control.  If a ResourceBundle can be
 * found at this level, the child control is given the bundle so that descendant controls
 * don't need to do the extra work.
 *
 *
 */
private static ResourceBundle populateResourceBundle(
    ILocalizableControl control,
    Locale locale) {

    ResourceBundle bundle = null;

    String localizationBundlePath =
                   control.getLocalizationBundle();
    if (localizationBundlePath != null) {
         try {
            // With no locale the lookup falls back to the JVM default locale.
            if (locale != null) {
                bundle = ResourceBundle.getBundle(localizationBundlePath, locale);
            }
            else {
                bundle = ResourceBundle.getBundle(localizationBundlePath);
            }
            // This is only reached when getBundle succeeded; a missing bundle leaves the control
            // without one.
            control.setBundle(bundle);
        }
        catch (MissingResourceException mre) {
            NetUIxLoggerFactory.getLogger().cantFindBundle(localizationBundlePath,
                    control.getTitle());
        }
    }
    else {
        // have a look at the parent control
        UIControl parent = control.getParent();
        // Non-localizable ancestors are skipped. Reaching the root without finding one returns
        // null, and no bundle is set.
        while (!(parent instanceof ILocalizableControl)) {
            if (parent == null) {
                 return null;
            }
            parent = parent.getParent();
        }
        ILocalizableControl parentLocalizable = (ILocalizableControl) parent;
        bundle = parentLocalizable.getBundle();
        if (bundle == null) {
            // The recursion also stores the bundle on each ancestor it resolves, so sibling
            // controls reuse it without another lookup.
            bundle = populateResourceBundle(parentLocalizable, locale);
        }
        // This may store null if no ancestor produced a bundle. The search then runs again on the
        // next localize call.
        control.setBundle(bundle);
    }

    return bundle;
 }


}
