/*
 * Renders an XHTML label element. When the superclass's beginRender returns true, beginRender
 * writes "<label ", the standard attributes, accesskey, onblur, onfocus and for, then ">".
 * endRender writes "</label>" and then calls the superclass's endRender, so content written
 * between the calls becomes the label text. getAttributes adds the same four attributes to the
 * superclass's set in the same order.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

public class Label
	extends StandardAttrs {
	private static final Debug DEBUG = Debug.getInstance( Label.class );

	private static final String TAG_NAME = "label";
	private static final String START_TAG = "<label ";
	private static final String CLOSE_TAG = "</label>";

	/**
	 * The field holding this attribute is labelFor, as for is a Java keyword; this constant
	 * supplies the HTML attribute name.
	 */
	public static final String LABEL_FOR_ATTR = "for";

	private String labelFor = null;
	private String accesskey = null;
	private String _onblur = null;
	private String _onfocus = null;

	public boolean beginRender( Writer writer )
		throws IOException, UIControlException {
		boolean rb = super.beginRender( writer );
		if( rb ) {
			writer.write( START_TAG );
			renderStandardAttributes( writer );
			// These three names are string literals rather than constants, so renaming an
			// attribute means editing both this method and getAttributes.
			renderAttribute( writer, "accesskey", getAccesskey() );
			renderAttribute( writer, "onblur", get_onblur() );
			renderAttribute( writer, "onfocus", get_onfocus() );
			renderAttribute( writer, LABEL_FOR_ATTR, getLabelFor() );
			writer.write( ">" );
		}
		return rb;
	}

	public void endRender( Writer writer )
		throws IOException, UIControlException {
		writer.write( CLOSE_TAG );
		super.endRender( writer );
	}

	protected String getControlName() {
		return TAG_NAME;
	}

	protected Attributes getAttributes() {
		Attributes attr = super.getAttributes();
		addAttribute( attr, "accesskey", getAccesskey() );
		addAttribute( attr, "onblur", get_onblur() );
		addAttribute( attr, "onfocus", get_onfocus() );
		addAttribute( attr, LABEL_FOR_ATTR, getLabelFor() );
		return attr;
	}

	public String getAccesskey() {
		return this.accesskey;
	}

	public void setAccesskey( String newAccesskey ) {
		this.accesskey  =  newAccesskey;
	}

	public String get_onblur() {
		return this._onblur;
	}

	public void set_onblur( String new_onblur ) {
		this._onblur  =  new_onblur;
	}

	public String get_onfocus() {
		return this._onfocus;
	}

	public void set_onfocus( String new_onfocus ) {
		this._onfocus  =  new_onfocus;
	}

	public String getLabelFor() {
		return this.labelFor;
	}

	public void setLabelFor( String newLabelFor ) {
		this.labelFor  =  newLabelFor;
	}

}
