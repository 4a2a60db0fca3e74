package com.bea.netuix.servlets.controls.portlet;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.xml.util.XmlUtils;

/**
 *		 <pref name="prefname"
 *			value="prefvalue"
 *			multiValued="optional-true-or-false"
 *			modifiable="optional-true-or-false"
 *			description="optional-description" />
 */
public class PreferenceElement extends UIControlData {
	
	/**
	 * Prefix returned by getUniqueIdPrefix.
	 */
	private static final String UNIQUEID_PREFIX = "P_"; 
	
	// Attributes
	private String name;
	private String value;
	private String description;
	/**
	 * Defaults used when the attribute is absent: modifiable, and single-valued.
	 */
	private boolean isModifiable = true;
	private boolean isMultiValued = false;

    /**
     * Creates a <code>PreferenceElement</code> . 
     */    
    public PreferenceElement() {}
    
    
	/**
	 * Always throws UnsupportedOperationException; a preference has no children.
	 * @param data Cannot add any child to this.
	 * @throws UnsupportedOperationException 
	 */
	@Override
	public void addChild(UIControlData data) {
		// Always throws, since a preference element takes no children.
		String msg = NetUIxExceptionTextFormatterFactory.getFormatter().
			preferenceHasNoChild();
		throw new UnsupportedOperationException(msg);
	}
	
	/**
	 * Add this preference element to the parent portlet as an preference.
	 */
	@Override
	public void addToParent(UIControl parent){
		// Only a Portlet parent collects preferences. Any other parent gets the base class
		// handling.
		if (parent instanceof Portlet) {
			Portlet parentPortlet = (Portlet)parent;
			parentPortlet.addPreference(this);
		} else {
			super.addToParent(parent);
		}
	}
	
    /**
     * Gets the prefix for getUniqueId() return value.
     */    
	public String getUniqueIdPrefix() {
		return UNIQUEID_PREFIX ;
	}
	

    /**
     * Sets the name attribute.
     * @param name The name attribute.
     */
    public void setName(String name) {
        // Name and value are XML-decoded, but description is stored exactly as given.
        this.name = XmlUtils.xmlDecodeAttribute(name);
    }

    /**
     * Gets the name attribute.
     * @return The name attribute.
     */
    public String getName() {
        return name;
    }
            
    
    /**
     * Sets the value attribute.
     * 
     * @param value The value attribute.
     */
	public void setValue(String value) {
		this.value = XmlUtils.xmlDecodeAttribute(value);
	}

    /**
     * Gets the value attribute.
     * @return The value attribute.
     */
	public String getValue() {
		return value;
	}

    /**
     * Sets the description attribute.
     * 
     * @param description The description attribute.
     */
	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * Gets the description attribute.
     * @return The description attribute.
     */
	public String getDescription() {
		return description;
	}
	
    /**
     * Sets the modifiable attribute.
     * 
     * @param isModifiable The isModifiable attribute.
     */
	public void setModifiable(String isModifiable) {
		// Only the exact string "true" enables the flag; "TRUE" or "yes" give false. A null
		// argument throws NullPointerException.
		this.isModifiable = (isModifiable.equals("true"))? true : false ;
	}

    /**
     * Gets the isModifiable as a string, matching the string setter.
     * 
     * @return The modifiable attribute. 
     */
	 public String getModifiable() {
		// Returns "true" or "false", so passing it back to the setter keeps the value.
		return Boolean.toString(isModifiable);
	}

    /**
     * Sets the multiValued attribute.
     * 
     * @param isMultiValued The isMultiValued attribute.
     */
	public void setMultiValued(String isMultiValued) {
		// Same parsing as setModifiable: only exact "true", and null throws.
		this.isMultiValued = (isMultiValued.equals("true"))? true : false ;
	}

    /**
     * Gets the value of multiValued as a string, matching the string setter.
     *
     * @return "true" if this PreferenceElement is multi-valued; "false" otherwise.
     */
     public String getMultiValued() {
      return  Boolean.toString(isMultiValued);
    }

    
    /**
     * Is this preference modifiable?
     * 
     * @return true if this preference is modifiable.
     */
    public boolean isModifiable() {
    	return isModifiable;
    }
    
    /**
     * Is this preference multi-valued?
     * 
     * @return true if this preference is multi-valued.
     */
    public boolean isMultiValued() {
    	return isMultiValued;
    }
}
