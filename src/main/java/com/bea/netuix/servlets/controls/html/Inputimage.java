/*
 * Renders an HTML image input, an image that submits its form when clicked. beginRender runs only
 * after the superclass's beginRender returns true. It then writes the start text, the shared input
 * attributes, and alt, disabled, name, size, src and value in that order before self-closing with
 * "/>". getAttributes adds the same six attributes to the superclass's set, so the rendered tag
 * and the attribute set stay in step only while both lists are edited together.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Inputimage
	extends Input {
	private static final Debug DEBUG = Debug.getInstance( Inputimage.class );
	protected static final String START_TAG = "<input type=\"image\" ";

	public static final String ALT_ATTR = "alt";
	public static final String DISABLED_ATTR = "disabled";
	public static final String NAME_ATTR = "name";
	public static final String SIZE_ATTR = "size";
	public static final String SRC_ATTR = "src";
	public static final String VALUE_ATTR = "value";

	private String alt = null;
	/**
	 * The only primitive field here, so it is false rather than null until setDisabled is called.
	 */
	private boolean disabled = false;
	private String name = null;
	private String size = null;
	private String src = null;
	private String value = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderBaseInputAttrs( writer );
			renderAttribute( writer, ALT_ATTR, getAlt() );
			renderAttribute( writer, DISABLED_ATTR, isDisabled() );
			renderAttribute( writer, NAME_ATTR, getName() );
			renderAttribute( writer, SIZE_ATTR, getSize() );
			renderAttribute( writer, SRC_ATTR, getSrc() );
			renderAttribute( writer, VALUE_ATTR, getValue() );
			writer.write( "/>" );
		}
		return rb;
	}

	/**
	 * Reads each value through its getter, so a subclass that overrides a getter changes both this
	 * set and the rendered tag.
	 */
	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, ALT_ATTR, getAlt() );
		addAttribute( attr, DISABLED_ATTR, isDisabled() );
		addAttribute( attr, NAME_ATTR, getName() );
		addAttribute( attr, SIZE_ATTR, getSize() );
		addAttribute( attr, SRC_ATTR, getSrc() );
		addAttribute( attr, VALUE_ATTR, getValue() );
		return attr;
	}

	public String getAlt() {
		return this.alt;
	}

	public void setAlt( String newAlt ) {
		this.alt  =  newAlt;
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

	public String getSrc() {
		return this.src;
	}

	public void setSrc( String newSrc ) {
		this.src  =  newSrc;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue( String newValue ) {
		this.value  =  newValue;
	}

}
