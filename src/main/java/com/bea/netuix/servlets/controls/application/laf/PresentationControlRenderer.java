package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.nf.Renderer;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.controls.application.laf.features.HookedFeature;
import com.bea.netuix.servlets.jsp.RenderPhase;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;

/** 
 * Serializable Renderer for PresentationControls.
 */
public class PresentationControlRenderer implements Renderer, Serializable {

	/**
	 * Public singleton instance of the renderer.
	 */
	public static final Renderer INSTANCE = new PresentationControlRenderer();

	/**
	 * Disallow.
	 */
	private PresentationControlRenderer() {
	}

	/**
	 * Order: context setup, hook 1, preBeginRender, control renderer, then postBeginRender and
	 * hook 2 only if children render. A non-renderable control still gets its context set up and
	 * returns true.
	 */
	public boolean beginRender( UIControl ctrl, Writer writer ) throws IOException, UIControlException {

		PresentationControl presCtrl = (PresentationControl) ctrl;
		boolean renderChildren = true;

		setupRenderContext( presCtrl, true );

		if( presCtrl.isRenderable() ) {
			UIContext context = ctrl.getContext();
			RendererFactory rendererFactory = RendererFactory.getCurrentRendererFactory( context );
			FeatureRenderer featureRenderer = rendererFactory.getFeatureRenderer();

			renderHookedFeatures( featureRenderer, presCtrl, 1 );

			presCtrl.preBeginRender( writer );
			Renderer renderer = rendererFactory.getControlRenderer();
			// This flag decides whether children render and whether postBeginRender and hook 2
			// run.
			renderChildren = renderer.beginRender( ctrl, writer );
			if( renderChildren ) {
				presCtrl.postBeginRender( writer );
				renderHookedFeatures( featureRenderer, presCtrl, 2 );
			}
		}
		return renderChildren;
	}

	public void endRender( UIControl ctrl, Writer writer ) throws IOException, UIControlException {

		PresentationControl presCtrl = (PresentationControl) ctrl;

		setupRenderContext( presCtrl, false );

		// Teardown runs in finally so the presentation context leaves the request even if
		// rendering throws.
		try {
			if( presCtrl.isRenderable() ) {
				UIContext context = ctrl.getContext();
				RendererFactory rendererFactory = RendererFactory.getCurrentRendererFactory( context );
				FeatureRenderer featureRenderer = rendererFactory.getFeatureRenderer();

				// Hooks 4 and 8 iterate features in reverse, so end output nests inside the begin
				// output.
				renderHookedFeatures( featureRenderer, presCtrl, 4 );

				presCtrl.preEndRender( writer );
				Renderer renderer = rendererFactory.getControlRenderer();
				renderer.endRender( ctrl, writer );
				presCtrl.postEndRender( writer );
				renderHookedFeatures( featureRenderer, presCtrl, 8 );
			}
		} finally {
			teardownRenderContext( presCtrl );
		}
	}

	/**
	 * Renders any hooked features specified for the control for the given hook.
	 * Hooks 1 and 2 (begin phase) iterate the features in order, all other hooks
	 * iterate them in reverse order.
	 * 
	 * @param control
	 * @param hook
	 * @return always false.
	 * @throws IOException
	 */
	static boolean renderHookedFeatures( FeatureRenderer featureRenderer, UIControl control, int hook ) throws IOException {

		// Never reassigned; the method always returns false.
		boolean result = false;
		List<HookedFeature> features = control.getHookedFeatures();
		int size = features.size();
		if( size > 0 ) {
			// Hooks 1 and 2 start at 0 and walk forward; all others start at size and walk
			// backward. For features A,B,C, hook 1 renders A,B,C and hook 4 renders C,B,A.
			int start = hook == 1 || hook == 2 ? 0 : size;
			ListIterator<HookedFeature> it = features.listIterator( start );
			while( start == 0 ? it.hasNext() : it.hasPrevious() ) {
				HookedFeature feature = start == 0 ? it.next() : it.previous();
				feature.render( control, hook, featureRenderer );
			}
		}
		return result;
	}

	/**
	 * Called to perform the minimum book keeping for the beginning and ending of the render phase for a presentation control. 
	 * In the begin phase, sets the cached presentation context onto the HttpServletRequest; in both phases, updates the
	 * request's RenderPhase. Also used by NullControlRenderer.
	 * 
	 * @param control
	 * @param beginPhase
	 */
	static void setupRenderContext( PresentationControl control, boolean beginPhase ) {

		HttpServletRequest request = control.getContext().getServletRequest();

		// Only the begin phase installs the presentation context; the end phase just flips the
		// RenderPhase flag.
		if( beginPhase ) {
			PresentationContext presentationContext = control.getCachedPresentationContext();
			ControlContext.setContextInRequest( presentationContext, request );
		}
		RenderPhase renderPhase = RenderPhase.getRenderPhase( request );
		// Each call overwrites the flag, so it reflects the most recent control to enter a phase.
		renderPhase.setBeginRenderPhase( beginPhase );
	}

	/**
	 * Counterpart of setupRenderContext; removes the cached presentation context
	 * from the request.
	 * 
	 * @param control
	 */
	static void teardownRenderContext( PresentationControl control ) {

		HttpServletRequest request = control.getContext().getServletRequest();
		PresentationContext presentationContext = control.getCachedPresentationContext();
		// Removes the same cached context that setupRenderContext put on the request.
		ControlContext.removeContextFromRequest( presentationContext, request );
	}
}
