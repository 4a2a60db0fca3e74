package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.UIControl;

import java.util.ResourceBundle;

/**
 * ILocalizableControl is the interface that a control must implement in order to take advantage
 * of the LocalizationControlHelper.
 */
public abstract interface ILocalizableControl {

  /**
   * Set the title of the control.
   *
   * see ILocalizableControl#getTitle
   */
  public abstract void setTitle(String title);

  /**
   * Return the control's title.
   *
   * see ILocalizableControl#setTitle
   */
  public abstract String getTitle();

  /**
   * Set the description of the control.
   */
  public abstract void setDescription(String description);

  /**
   * Return the key that will be used to get title from resourcebundle.
   */
  public abstract String getTitleKey();

/**
 * Return the key that will be used to set controls description from resource
 * bundle.
 *
 * This method is separate from getTitle/setTitle so that a control can receive
 * localization from the resource bundle OR return another result from those
 * methods.
 */
  public abstract String getDescriptionKey();

  /**
   * Return the name of the localization bundle.
   */
  public abstract String getLocalizationBundle();

  /**
   * Return the resource bundle set with this control.
   */
  public abstract ResourceBundle getBundle();

  /**
   * Set the resource bundle for this control.
   */
  public abstract void setBundle(ResourceBundle paramResourceBundle);

/**
 * Returns the control's parent.
 *
 * The only parent requirement is that the parent must implement the methods
 * specified in this interface.
 *
 * see ILocalizableControl#getBundle  and ILocalizableControl#getLocalizationBundle
 *
 */
  public abstract UIControl getParent();
}
