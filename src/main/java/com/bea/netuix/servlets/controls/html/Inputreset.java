/*
 * Renders an HTML reset button, which in the browser restores its form's fields to their initial
 * values. beginRender writes only after the superclass's beginRender returns true. It writes the
 * start text, the shared input attributes, then disabled, name, size and value, and closes with
 * "/>". getAttributes appends the same four attributes to the superclass's set in the same order.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Inputreset
	extends Input {
	private static final Debug DEBUG = Debug.getInstance( Inputreset.class );
	protected static final String START_TAG = "<input type=\"reset\" ";

	public static final String DISABLED_ATTR = "disabled";
	public static final String NAME_ATTR = "name";
	public static final String SIZE_ATTR = "size";
	public static final String VALUE_ATTR = "value";

	/**
	 * disabled defaults to false; the three String fields start null.
	 */
	private boolean disabled = false;
	private String name = null;
	private String size = null;
	private String value = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		// If the superclass returns false, nothing is written and false goes back to the caller
		// unchanged.
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderBaseInputAttrs( writer );
			renderAttribute( writer, DISABLED_ATTR, isDisabled() );
			renderAttribute( writer, NAME_ATTR, getName() );
			renderAttribute( writer, SIZE_ATTR, getSize() );
			renderAttribute( writer, VALUE_ATTR, getValue() );
			writer.write( "/>" );
		}
		return rb;
	}

	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, DISABLED_ATTR, isDisabled() );
		addAttribute( attr, NAME_ATTR, getName() );
		addAttribute( attr, SIZE_ATTR, getSize() );
		addAttribute( attr, VALUE_ATTR, getValue() );
		return attr;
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
