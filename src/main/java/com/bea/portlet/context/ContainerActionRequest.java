package com.bea.portlet.context;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The container request for an action (processAction or a backing method) of a Java portlet.
 */
public class ContainerActionRequest extends ContainerRequest {

    /**
     * False until the caller sets it.
     */
    private boolean urlTypeAction;

    public ContainerActionRequest(HttpServletRequest httpRequest, Set<String> reservedParameters) {
        super(httpRequest, reservedParameters);
    }

    /**
     * @return true when the request came from an action URL of this window (or an event
     *         handled by a backing method), so an action may run
     */
    public boolean isUrlTypeAction() {
        return urlTypeAction;
    }

    public void setUrlTypeAction(boolean urlTypeAction) {
        this.urlTypeAction = urlTypeAction;
    }

    /**
     * Takes the request and its parameters as the action's request and parameters. Parameters
     * named with this window's namespace lose it; others (form fields) are kept, except the
     * reserved ones.
     *
     * @param reservedParameters names to leave out besides those given to the constructor;
     *        may be null
     * @throws IOException if the request's parameters cannot be read
     */
    public void copyFromHttpServletRequest(HttpServletRequest httpRequest, Set<String> reservedParameters)
        throws IOException {
        setHttpServletRequest(httpRequest);
        Map<String, List<String>> source = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String[]> entry : httpRequest.getParameterMap().entrySet()) {
            // A null set filters nothing here; the constructor's reserved names are filtered again
            // in decodeParameters.
            if (reservedParameters == null || !reservedParameters.contains(entry.getKey())) {
                // A list view over the request's array; decodeParameters copies it before removing
                // nulls, so the request is not changed.
                source.put(entry.getKey(), Arrays.asList(entry.getValue()));
            }
        }
        // Form fields without the namespace are kept, but a namespaced value with the same name
        // wins.
        setParameters(decodeParameters(source, true));
    }
}
