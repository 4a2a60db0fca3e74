/*
 * Renders an XHTML ins element around inserted content. Once the superclass's beginRender returns
 * true, beginRender writes the opening tag with the standard attributes plus cite and datetime,
 * and closes it with ">". endRender writes "</ins>" and then calls the superclass's endRender.
 * Anything written between the two calls therefore lands inside the element, and the two calls
 * must be paired.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;

/**
 * Renderer for XHTML ins element.
 */
public class Ins
	extends StandardAttrs
{
	private static final Debug DEBUG = Debug.getInstance( Ins.class );

	private static final String TAG_NAME = "ins";
	private static final String START_TAG = "<ins ";
	private static final String CLOSE_TAG = "</ins>";

	public static final String CITE_ATTR = "cite";
	public static final String DATETIME_ATTR = "datetime";

	private String cite = null;
	private String datetime = null;

    @Override
	public boolean beginRender( Writer writer )
		throws IOException, UIControlException
	{
		boolean rb = super.beginRender( writer );
		if( rb )
		{
			writer.write( START_TAG );
			renderStandardAttributes( writer );
			renderAttribute( writer, CITE_ATTR, getCite() );
			renderAttribute( writer, DATETIME_ATTR, getDatetime() );
			writer.write( ">" );
		}
		return rb;
	}

    @Override
	public void endRender( Writer writer )
		throws IOException, UIControlException
	{
		// The close tag goes out before the superclass's endRender runs, and this method does not
		// look at what beginRender returned.
		writer.write( CLOSE_TAG );
		super.endRender( writer );
	}

    @Override
	protected String getControlName()
	{
		return TAG_NAME;
	}

    @Override
	protected Attributes getAttributes()
	{
		Attributes attr = super.getAttributes();
		addAttribute( attr, CITE_ATTR, getCite() );
		addAttribute( attr, DATETIME_ATTR, getDatetime() );
		return attr;
	}

	public String getCite() {
		return this.cite;
	}

	public void setCite( String newCite ) {
		this.cite = newCite;
	}

	public String getDatetime() {
		return this.datetime;
	}

	public void setDatetime( String newDatetime ) {
		this.datetime = newDatetime;
	}

}
