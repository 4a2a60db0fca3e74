/*
 * Declares an empty subclass of UIControlData, adding no fields or behavior.
 */
package com.bea.netuix.events.internal.faces;

import com.bea.netuix.nf.UIControlData;

public class FacesEventsData extends UIControlData{
    
}
