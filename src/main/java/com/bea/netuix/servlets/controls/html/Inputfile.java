/*
 * Renders an HTML file-upload input as a single self-closed tag. beginRender calls the
 * superclass's beginRender first and writes output only when that returns true. It then writes the
 * fixed start text, the shared input attributes, and accept, disabled, name and size from this
 * object's fields, and closes with "/>". getAttributes starts from the superclass's attribute set
 * and adds the same four attributes in the same order, so a new attribute has to be added in both
 * places.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Inputfile
	extends Input {
	private static final Debug DEBUG = Debug.getInstance( Inputfile.class );
	protected static final String START_TAG = "<input type=\"file\" ";

	public static final String ACCEPT_ATTR = "accept";
	public static final String DISABLE_ATTR = "disabled";
	public static final String NAME_ATTR = "name";
	public static final String SIZE_ATTR = "size";

	private String accept = null;
	/**
	 * disabled is a primitive, so it always has a value (false by default), unlike the String
	 * fields, which start null.
	 */
	private boolean disabled = false;
	private String name = null;
	private String size = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderBaseInputAttrs( writer );
			renderAttribute( writer, ACCEPT_ATTR, getAccept() );
			renderAttribute( writer, DISABLE_ATTR, isDisabled() );
			renderAttribute( writer, NAME_ATTR, getName() );
			renderAttribute( writer, SIZE_ATTR, getSize() );
			// The element ends here because the class has no endRender of its own. When the
			// superclass returns false, this method writes nothing.
			writer.write( "/>" );
		}
		return rb;
	}

	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, ACCEPT_ATTR, getAccept() );
		addAttribute( attr, DISABLE_ATTR, isDisabled() );
		addAttribute( attr, NAME_ATTR, getName() );
		addAttribute( attr, SIZE_ATTR, getSize() );
		return attr;
	}

	public String getAccept() {
		return this.accept;
	}

	public void setAccept( String newAccept ) {
		this.accept  =  newAccept;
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

}
