/*
 * RendererFactory that is fixed at construction with one control renderer and one feature
 * renderer. Its getters return those same instances on every call, including null if null was
 * passed in.
 */
package com.bea.netuix.servlets.controls.application.laf;

public class DefaultRendererFactory extends RendererFactory {

    private ControlRenderer controlRenderer;
    private FeatureRenderer featureRenderer;

    public DefaultRendererFactory(ControlRenderer controlRenderer, FeatureRenderer featureRenderer) {
        super();
        this.controlRenderer = controlRenderer;
        this.featureRenderer = featureRenderer;
    }

    @Override
    public ControlRenderer getControlRenderer() {
        return controlRenderer;
    }

    @Override
    public FeatureRenderer getFeatureRenderer() {
        return featureRenderer;
    }
}
