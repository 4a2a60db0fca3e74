/*
 * Renders an HTML radio button. When the superclass's beginRender returns true, beginRender writes
 * the start text, the shared input attributes, then checked, disabled, name, size and value, and
 * closes the element with "/>". getAttributes adds the same five attributes to the superclass's
 * set in the same order. Radio buttons sharing a name form one group in the browser, so the name
 * set here decides grouping; nothing in this class coordinates checked across buttons.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Inputradio
	extends Input {
	private static final Debug DEBUG = Debug.getInstance( Inputradio.class );
	protected static final String START_TAG = "<input type=\"radio\" ";

	public static final String CHECKED_ATTR = "checked";
	public static final String DISABLED_ATTR = "disabled";
	public static final String NAME_ATTR = "name";
	public static final String SIZE_ATTR = "size";
	public static final String VALUE_ATTR = "value";

	/**
	 * checked and disabled are primitives defaulting to false; the three String fields start null.
	 */
	private boolean checked = false;
	private boolean disabled = false;
	private String name = null;
	private String size = null;
	private String value = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderBaseInputAttrs( writer );
			renderAttribute( writer, CHECKED_ATTR, isChecked() );
			renderAttribute( writer, DISABLED_ATTR, isDisabled() );
			renderAttribute( writer, NAME_ATTR, getName() );
			renderAttribute( writer, SIZE_ATTR, getSize() );
			renderAttribute( writer, VALUE_ATTR, getValue() );
			writer.write( "/>" );
		}
		return rb;
	}

	/**
	 * Extends the superclass's attribute set rather than building a new one.
	 */
	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, CHECKED_ATTR, isChecked() );
		addAttribute( attr, DISABLED_ATTR, isDisabled() );
		addAttribute( attr, NAME_ATTR, getName() );
		addAttribute( attr, SIZE_ATTR, getSize() );
		addAttribute( attr, VALUE_ATTR, getValue() );
		return attr;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked( boolean newChecked ) {
		this.checked  =  newChecked;
	}

	public boolean isDisabled() {
		return this.disabled;
	}

	public void setDisabled( boolean newDisabled ) {
		this.disabled  =  newDisabled;
	}

	public String getName() {
		return this.name;
	}

	public void setName( String newName ) {
		this.name  =  newName;
	}

	public String getSize() {
		return this.size;
	}

	public void setSize( String newSize ) {
		this.size  =  newSize;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue( String newValue ) {
		this.value  =  newValue;
	}

}
