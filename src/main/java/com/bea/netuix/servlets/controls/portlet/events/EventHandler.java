package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.manager.PortletBasedSubscription;
import com.bea.netuix.nf.UIControlData;

/**
 * An event handler
 */
public abstract class EventHandler extends UIControlData {

  /**
   * event descriptor
   */
  private String eventDescriptor;

  /**
   * event label (associates this handler w/a fired event)
   */
  private String eventLabel;

  /**
   * event filterable
   */
  private boolean filterable;

  /**
   * description
   */
  private String description;

  /**
   * only fire event if portlet is open or raised
   */
  private boolean onlyIfDisplayed = true;

  /**
   * Returns false if the event handler should always fire, regardless of the state of the
   * portlet. If true, only fires if the portlet is displayed. The default value for this property
   * is true.
   *
   * @return onlyIfDisplayed component
   */
  public boolean isOnlyIfDisplayed() {
    return onlyIfDisplayed;
  }

  /**
   * Sets the onlyIfDisplayed component
   *
   * @param onlyIfDisplayed component
   */
  public void setOnlyIfDisplayed(boolean onlyIfDisplayed) {
    this.onlyIfDisplayed = onlyIfDisplayed;
  }

  /**
   * Gets the eventDescriptor string
   *
   * @return a string that represents eventDescriptor
   */
  public String getEventDescriptor() {
    return eventDescriptor;
  }

  /**
   * Sets the eventDescriptor string
   */
  public void setEventDescriptor(String eventDescriptor) {
    this.eventDescriptor = eventDescriptor;
  }

  /**
   * Gets the eventLabel
   *
   * @return a string that represents eventLabel
   */
  public String getEventLabel() {
    return eventLabel;
  }

  /**
   * Sets the eventLabel
   */
  public void setEventLabel(String eventLabel) {
    this.eventLabel = eventLabel;
  }

  /**
   * Get filterable
   * @return filterable
   */
  public boolean isFilterable() {
    return filterable;
  }

  /**
   * Set filterable
   *
   * @param filterable
   */
  public void setFilterable(boolean filterable) {
    this.filterable = filterable;
  }

  /**
   * Returns the description of the event handler
   *
   * @return description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the description of the event handler
   *
   * @param description
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * This routine parses a comma delimited list, splitting the list for each
   * comma and trimming the surrounding whitespace of each entry. It is
   * protected because it is being used by subclasses to parse the strings.
   *
   * @param delimitedString
   * @return the trimmed labels
   */
  protected static String[] parseLabelsList(String delimitedString) {
    // Splits on commas together with any spaces just before them; trim then removes the spaces
    // after each comma and at either end. Example: "a , b,c " gives ["a", "b", "c"]. Trailing
    // empty entries are dropped by split, so "a,b," gives two labels. An empty string gives one
    // empty label, and null throws NullPointerException.
    String[] retLabels = delimitedString.split(" *,");
    for (int i = 0; i < retLabels.length; i++) {
      retLabels[i] = retLabels[i].trim();
    }
    return retLabels;
  }

  public abstract String getSubscriptionLabel();

  /**
   * Creates the subscription for the given portlet definition and instance labels
   */
  public abstract PortletBasedSubscription getSubscription(String def, String instance);

}
