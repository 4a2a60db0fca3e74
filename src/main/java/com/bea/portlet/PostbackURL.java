package com.bea.portlet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.bea.netuix.servlets.manager.UIServlet;

/**
 * A URL that posts back to the portal the current request came from. Besides what a
 * {@link GenericURL} holds, its string form carries <code>_nfpb=true</code>, the current
 * request's community (<code>_nfcd</code>) and <code>_portlet.*</code> parameters (and on a
 * streaming request its desktop <code>file</code>), and whatever
 * its immortalizers add. Parameters set on the URL itself win over those of the request.
 */
public class PostbackURL extends GenericURL {

    /** Prefix of the look-and-feel and standalone parameters kept from the request. */
    private static final String PORTLET_PARAM_PREFIX = "_portlet.";

    /** Called in the order added, each time the URL is turned into a string. */
    private List<RequestParameterImmortalizer> immortalizers;

    /** Creates a PostbackURL for the request. */
    public static PostbackURL createPostbackURL(HttpServletRequest request, HttpServletResponse response) {
        return new PostbackURL(request, response);
    }

    protected PostbackURL(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    /**
     * Adds an immortalizer; it may add or remove parameters each time the URL is written.
     */
    public void addImmortalizer(RequestParameterImmortalizer immortalizer) {
        // The list is made on the first add. Without immortalizers, toString skips their loop.
        if (immortalizers == null) {
            immortalizers = new ArrayList<RequestParameterImmortalizer>();
        }
        immortalizers.add(immortalizer);
    }

    /**
     * Writes the URL with the postback flag, the parameters kept from the request and those of
     * the immortalizers. These are added for this call only: the URL's own parameters are the
     * same afterwards, so repeated calls give the same string.
     */
    @Override
    public String toString(boolean removeUnsetParams) {
        // The URL's own map is swapped for a copy and put back in finally. What is added below,
        // including by an immortalizer that throws, never sticks to the URL.
        LinkedHashMap saved = params;
        params = copyParams(saved);
        try {
            // The flag is put first in the insertion-ordered map. A postback value set on the URL
            // itself is kept as it is.
            if (getParameter(POSTBACK_PARAM) == null) {
                LinkedHashMap withPostback = new LinkedHashMap();
                List values = new ArrayList();
                values.add("true");
                withPostback.put(POSTBACK_PARAM, values);
                withPostback.putAll(params);
                params = withPostback;
            }
            // Request parameters are added before the immortalizers run, so an immortalizer sees
            // them and may remove them.
            immortalizeRequestParameters();
            if (immortalizers != null) {
                for (RequestParameterImmortalizer immortalizer : immortalizers) {
                    immortalizer.immortalizeRequestParameters(this, httpRequest);
                }
            }
            return super.toString(removeUnsetParams);
        }
        finally {
            params = saved;
        }
    }

    /**
     * Copies the request's community and <code>_portlet.*</code> parameters, and on a streaming
     * request the file parameter, that this URL does not set itself.
     */
    private void immortalizeRequestParameters() {
        // The desktop file parameter is carried over only when the current request came through
        // the streaming servlet path.
        boolean streaming = UIServlet.STREAMING_JSPX.equals(httpRequest.getServletPath());
        for (Enumeration names = httpRequest.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            if (!COMMUNITY_DESKTOP.equals(name) && !name.startsWith(PORTLET_PARAM_PREFIX)
                && !(streaming && UIServlet.STREAMING_JSPX_FILE_PARAM.equals(name))) {
                continue;
            }
            List present = getParameters(name);
            // A name that already has at least one value on the URL is left alone; an empty list
            // counts as unset.
            if (present != null && !present.isEmpty()) {
                continue;
            }
            String[] values = httpRequest.getParameterValues(name);
            for (int i = 0; values != null && i < values.length; i++) {
                // Every value of a multi-valued request parameter is added, in request order.
                addParameter(name, values[i], false, true);
            }
        }
    }

    /** A copy whose value lists can change without touching the original. */
    private static LinkedHashMap copyParams(LinkedHashMap source) {
        // A null source gives an empty map. Keys are shared, but each value list is copied, so
        // adding values to the copy leaves the saved lists unchanged. A null list stays null.
        LinkedHashMap copy = new LinkedHashMap();
        if (source != null) {
            for (Iterator it = source.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                List values = (List) entry.getValue();
                copy.put(entry.getKey(), values == null ? null : new ArrayList(values));
            }
        }
        return copy;
    }

    /**
     * Adjusts the parameters of a PostbackURL each time it is written, typically to carry state
     * of the current request on to the next one.
     */
    public interface RequestParameterImmortalizer {
        /**
         * @param url the URL being written; add or remove its parameters
         * @param request the request the URL is built in
         */
        void immortalizeRequestParameters(PostbackURL url, HttpServletRequest request);
    }
}
