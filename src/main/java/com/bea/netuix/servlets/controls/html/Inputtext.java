/*
 * Renders a single-line HTML text input. beginRender proceeds only when the superclass's
 * beginRender returns true. It then writes the start text, the shared input attributes, and
 * disabled, maxlength, name, readonly, size and value in that order, closing with "/>".
 * getAttributes extends the superclass's attribute set with the same six attributes in the same
 * order.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Inputtext
	extends Input {
	private static final Debug DEBUG = Debug.getInstance( Inputtext.class );
	protected static final String START_TAG = "<input type=\"text\" ";

	public static final String DISABLED_ATTR = "disabled";
	public static final String MAXLENGTH_ATTR = "maxlength";
	public static final String NAME_ATTR = "name";
	public static final String READONLY_ATTR = "readonly";
	public static final String SIZE_ATTR = "size";
	public static final String VALUE_ATTR = "value";

	/**
	 * disabled and readonly are primitives that default to false, while maxlength, name, size and
	 * value start null.
	 */
	private boolean disabled = false;
	/**
	 * maxlength and size are kept as strings and passed through as given; nothing here checks that
	 * they hold numbers.
	 */
	private String maxlength = null;
	private String name = null;
	private boolean readonly = false;
	private String size = null;
	private String value = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		// On false from the superclass nothing is written and false is returned as is.
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderBaseInputAttrs( writer );
			renderAttribute( writer, DISABLED_ATTR, isDisabled() );
			renderAttribute( writer, MAXLENGTH_ATTR, getMaxlength() );
			renderAttribute( writer, NAME_ATTR, getName() );
			renderAttribute( writer, READONLY_ATTR, isReadonly() );
			renderAttribute( writer, SIZE_ATTR, getSize() );
			renderAttribute( writer, VALUE_ATTR, getValue() );
			// The element is finished here; the class has no endRender override.
			writer.write( "/>" );
		}
		return rb;
	}

	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, DISABLED_ATTR, isDisabled() );
		addAttribute( attr, MAXLENGTH_ATTR, getMaxlength() );
		addAttribute( attr, NAME_ATTR, getName() );
		addAttribute( attr, READONLY_ATTR, isReadonly() );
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

	public String getMaxlength() {
		return this.maxlength;
	}

	public void setMaxlength( String newMaxlength ) {
		this.maxlength  =  newMaxlength;
	}

	public String getName() {
		return this.name;
	}

	public void setName( String newName ) {
		this.name  =  newName;
	}

	public boolean isReadonly() {
		return this.readonly;
	}

	public void setReadonly( boolean newReadonly ) {
		this.readonly  =  newReadonly;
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
