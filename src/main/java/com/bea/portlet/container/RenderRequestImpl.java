package com.bea.portlet.container;

import java.util.Map;

import javax.portlet.RenderRequest;

import com.bea.portlet.context.ContainerRenderRequest;

/**
 * The request of a render. Attributes the portlet set during its action (when the portal hands
 * them over) are seen again.
 */
class RenderRequestImpl extends PortletRequestImpl implements RenderRequest {

    RenderRequestImpl(ContainerRenderRequest containerRequest, AppContainer.Deployed portlet) {
        super(containerRequest, portlet, RENDER_PHASE);
        for (Map.Entry<String, Object> entry : containerRequest.getRequestAttributes().entrySet()) {
            // The action's phase attribute is skipped so that this request keeps RENDER_PHASE. All
            // other action attributes become this request's own.
            if (!LIFECYCLE_PHASE.equals(entry.getKey())) {
                getOwnAttributes().put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    boolean isPreferencesWritable() {
        // Preferences are read-only during render; storing them is refused.
        return false;
    }

    /**
     * Validation of cached markup is not supported: always null.
     */
    public String getETag() {
        return null;
    }
}
