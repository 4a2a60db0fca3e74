/*
 * Renders an XHTML legend element, the caption of a fieldset. Once the superclass's beginRender
 * returns true, beginRender writes "<legend ", the standard attributes, accesskey and ">".
 * endRender writes "</legend>" before calling the superclass's endRender, so the two calls bracket
 * the caption content. getAttributes adds accesskey to the superclass's set.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Legend
	extends StandardAttrs {
	private static final Debug DEBUG = Debug.getInstance( Legend.class );

	private static final String TAG_NAME = "legend";
	private static final String START_TAG = "<legend ";
	private static final String CLOSE_TAG = "</legend>";

	private String accesskey = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderStandardAttributes( writer );
			renderAttribute( writer, "accesskey", getAccesskey() );
			writer.write( ">" );
		}
		return rb;
	}

	public void endRender( Writer writer )
		throws IOException, UIControlException {
		// Written before super.endRender, so the close tag comes before whatever the superclass
		// does on ending.
		writer.write( CLOSE_TAG );
		super.endRender( writer );
	}

	protected String getControlName() {
		return TAG_NAME;
	}

	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, "accesskey", getAccesskey() );
		return attr;
	}

	public String getAccesskey() {
		return this.accesskey;
	}

	public void setAccesskey( String newAccesskey ) {
		this.accesskey  =  newAccesskey;
	}

}
