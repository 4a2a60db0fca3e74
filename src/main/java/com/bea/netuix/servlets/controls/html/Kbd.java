/*
 * Renders an XHTML kbd element. beginRender writes "<kbd ", the standard attributes and ">" only
 * when the superclass's beginRender returns true. endRender writes "</kbd>" before handing off to
 * the superclass, so content rendered between the two calls sits inside the element.
 */
package com.bea.netuix.servlets.controls.html;

import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

/**
 * Renderer for XHTML kbd element.
 */
public class Kbd
	extends StandardAttrs
{
	private static final Debug DEBUG = Debug.getInstance( Kbd.class );

	private static final String TAG_NAME = "kbd";
	private static final String START_TAG = "<kbd ";
	private static final String CLOSE_TAG = "</kbd>";


    @Override
	public boolean beginRender( Writer writer )
		throws IOException, UIControlException
	{
		boolean rb = super.beginRender( writer );
		if( rb )
		{
			writer.write( START_TAG );
			renderStandardAttributes( writer );
			writer.write( ">" );
		}
		return rb;
	}

    @Override
	public void endRender( Writer writer )
		throws IOException, UIControlException
	{
		writer.write( CLOSE_TAG );
		super.endRender( writer );
	}

    @Override
	protected String getControlName()
	{
		return TAG_NAME;
	}

}
