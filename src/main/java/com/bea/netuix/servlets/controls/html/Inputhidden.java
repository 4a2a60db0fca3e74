/*
 * Renders an HTML hidden input that carries a name and a value. beginRender writes nothing of its
 * own unless the superclass's beginRender returns true. It then writes the start text, the shared
 * input attributes, name and value, and self-closes the tag with "/>". getAttributes extends the
 * superclass's set with the same two attributes in the same order.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Inputhidden
	extends Input {
	private static final Debug DEBUG = Debug.getInstance( Inputhidden.class );
	protected static final String START_TAG = "<input type=\"hidden\" ";

	public static final String NAME_ATTR = "name";
	public static final String VALUE_ATTR = "value";

	/**
	 * Both start null until their setters run.
	 */
	private String name = null;
	private String value = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderBaseInputAttrs( writer );
			renderAttribute( writer, NAME_ATTR, getName() );
			renderAttribute( writer, VALUE_ATTR, getValue() );
			writer.write( "/>" );
		}
		return rb;
	}

	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, NAME_ATTR, getName() );
		addAttribute( attr, VALUE_ATTR, getValue() );
		return attr;
	}

	public String getName() {
		return this.name;
	}

	public void setName( String newName ) {
		this.name  =  newName;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue( String newValue ) {
		this.value  =  newValue;
	}

}
