package com.bea.netuix.servlets.controls.ajax;

import com.bea.json.JSONArray;
import com.bea.json.JSONException;
import com.bea.json.JSONObject;
import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.ajax.laf.TagBean;
import com.bea.netuix.servlets.controls.ajax.laf.TagCollector;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.AggregateRenderDependencies;
import com.bea.netuix.servlets.controls.application.laf.Tag;
import com.bea.portlet.PostbackURL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Per-request collector of Ajax results that is serialized by toJSONObject. The maps are created
 * lazily, so a kind that was never added is absent from the JSON instead of appearing as an empty
 * array.
 */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
public class AjaxPortalBean
{
    private static final String CONTENT_TYPE_DEFAULT = "text/html";
    private static final INetUIxLogger logger = NetUIxLoggerFactory.getLogger();

    // Keyed by window label. Putting the same label again replaces the earlier bean.
    private HashMap<String, AjaxWindowBean> ajaxPortletBeans;
    private HashMap<String, AjaxWindowBean> ajaxBookBeans;
    private HashMap<String, AjaxWindowBean> ajaxPageBeans;

    private AjaxRenderDependenciesBean ajaxRenderDependenciesBean;
    private AjaxRedirectBean ajaxRedirectBean;

    private AjaxWindowBean headerCaptureScope;

    private UIContext context;

    public AjaxPortalBean(final UIContext context) {
        this.context = context;
    }

    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "CollectionWithoutInitialCapacity", "MismatchedQueryAndUpdateOfCollection"})
    private HashMap<String, AjaxWindowBean> getAjaxBookBeans() {
        if (ajaxBookBeans == null) {
            ajaxBookBeans = new HashMap<String, AjaxWindowBean>(5);
        }
        return ajaxBookBeans;
    }

    /**
     * Adds the provided <code>AjaxWindowBean</code> to the <code>HashMap</code>.
     *
     * @param label           key to use when placing the bean into the <code>HashMap</code>
     * @param ajaxBookBean    <code>AjaxWindowBean</code> to be added
     */
    public void addAjaxBookBean(String label, AjaxWindowBean ajaxBookBean) {
        ClientRenderProperties clientRenderProperties =
                ClientRenderProperties.getClientRenderProperties(context.getServletRequest());

        // Books are never stored for portlet source requests. A log entry is written only when the
        // dropped bean already has markup.
        if (clientRenderProperties.isPortletSourceRequest()) {
            // we have to drop any book markup that was generated as part of a portlet publish
            // request
            if (ajaxBookBean.markup != null) {
                logger.ignoreBookOrPageAsPartOfPortletPublishRequest("Book", ajaxBookBean.ajaxHookId);
            }
            return;
        }

        ajaxBookBeans = getAjaxBookBeans();

        ajaxBookBeans.put(label, ajaxBookBean);
    }

    /**
     * Returns the value to which the specified key is mapped.
     *
     * @param label  the key whose associated value is to be returned
     * @return the value to which the specified key is mapped
     */
    public AjaxWindowBean getAjaxBookBean(String label) {
        // Returns null when no book bean was ever added or the label is unknown.
        if (ajaxBookBeans == null) return null;
        return ajaxBookBeans.get(label);
    }

    @SuppressWarnings({"CollectionWithoutInitialCapacity"})
    private HashMap<String, AjaxWindowBean> getAjaxPageBeans() {
        if (ajaxPageBeans == null) {
            ajaxPageBeans = new HashMap<String, AjaxWindowBean>(5);
        }
        return ajaxPageBeans;
    }

    /**
     * Adds the provided <code>AjaxWindowBean</code> to the <code>HashMap</code>.
     *
     * @param label           key to use when placing the bean into the <code>HashMap</code>
     * @param ajaxPageBean    <code>AjaxWindowBean</code> to be added
     */
    public void addAjaxPageBean(String label, AjaxWindowBean ajaxPageBean) {
        ClientRenderProperties clientRenderProperties =
                ClientRenderProperties.getClientRenderProperties(context.getServletRequest());

        if (clientRenderProperties.isPortletSourceRequest()) {
            // we have to drop any page markup that was generated as part of a portlet publish
            // request
            if (ajaxPageBean.markup != null) {
                logger.ignoreBookOrPageAsPartOfPortletPublishRequest("Page", ajaxPageBean.ajaxHookId);
            }

            return;
        }

        ajaxPageBeans = getAjaxPageBeans();

        ajaxPageBeans.put(label, ajaxPageBean);
    }

    /**
     * Returns the value to which the specified key is mapped.
     *
     * @param label  the key whose associated value is to be returned
     * @return the value to which the specified key is mapped
     */
    public AjaxWindowBean getAjaxPageBean(String label) {
        if (ajaxPageBeans == null) return null;
        return ajaxPageBeans.get(label);
    }

    @SuppressWarnings({"CollectionWithoutInitialCapacity"})
    private HashMap<String, AjaxWindowBean> getAjaxPortletBeans() {
        if (ajaxPortletBeans == null) {
            ajaxPortletBeans = new HashMap<String, AjaxWindowBean>(8);
        }
        return ajaxPortletBeans;
    }

    /**
     * Adds the provided <code>AjaxWindowBean</code> to the <code>HashMap</code>.
     *
     * @param label           key to use when placing the bean into the <code>HashMap</code>
     * @param ajaxPortletBean <code>AjaxWindowBean</code> to be added
     */
    public void addAjaxPortletBean(String label, AjaxWindowBean ajaxPortletBean) {
        // Unlike books and pages, portlet beans are kept on portlet source requests too.
        ajaxPortletBeans = getAjaxPortletBeans();

        ajaxPortletBeans.put(label, ajaxPortletBean);
    }

    /**
     * Returns the value to which the specified key is mapped.
     *
     * @param label  the key whose associated value is to be returned
     * @return the value to which the specified key is mapped
     */
    public AjaxWindowBean getAjaxPortletBean(String label) {
        if (ajaxPortletBeans == null) return null;
        return ajaxPortletBeans.get(label);
    }

    /**
     * Returns the <code>AjaxRedirectBean</code> instance
     */
    public AjaxRedirectBean getAjaxRedirectBean() {
        return ajaxRedirectBean;
    }

    /**
     * Sets the <code>AjaxRedirectBean</code> instance
     *
     * @param ajaxRedirectBean <code>AjaxRedirectBean</code> associated with this
     */
    public void setAjaxRedirectBean(AjaxRedirectBean ajaxRedirectBean) {
        this.ajaxRedirectBean = ajaxRedirectBean;
    }

    /**
     * Returns the <code>AjaxRenderDependenciesBean</code> instance
     */
    public AjaxRenderDependenciesBean getAjaxRenderDependenciesBean() {
        // Created on first access. toJSONObject includes it only once its tags are non-null.
        if (ajaxRenderDependenciesBean == null) {
            ajaxRenderDependenciesBean = new AjaxRenderDependenciesBean();
        }

        return ajaxRenderDependenciesBean;
    }

    /**
     * Converts the <code>AjaxPortalBean</code> into a JSONObject
     *
     * @return <code>JSONObject</code> representation of the bean
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            // A redirect excludes everything else, so the result is just {"redirect": url}.
            if (ajaxRedirectBean != null) {
               json.put("redirect", ajaxRedirectBean.getUrl());
           } else {
               // With an empty tag list this emits "renderDependencies": {} without a tags key.
               if (ajaxRenderDependenciesBean != null && ajaxRenderDependenciesBean.getTags() != null) {
                   json.put("renderDependencies", ajaxRenderDependenciesBean.toJSONObject());
               }

               if (ajaxBookBeans != null) {
                    JSONArray jsonItems = new JSONArray();
                    // HashMap iteration order, so array order does not follow the order beans were
                    // added.
                    for(AjaxWindowBean ajaxBookBean : ajaxBookBeans.values()) {
                        jsonItems.put(ajaxBookBean.toJSONObject());
                    }
                    json.put("books", jsonItems);
                }

                if (ajaxPageBeans != null) {
                    JSONArray jsonItems = new JSONArray();
                    for(AjaxWindowBean ajaxPageBean : ajaxPageBeans.values()) {
                        jsonItems.put(ajaxPageBean.toJSONObject());
                    }
                    json.put("pages", jsonItems);
                }

                if (ajaxPortletBeans != null) {
                    JSONArray jsonItems = new JSONArray();
                    for(AjaxWindowBean ajaxPortletBean : ajaxPortletBeans.values()) {
                        jsonItems.put(ajaxPortletBean.toJSONObject());
                    }
                    json.put("portlets", jsonItems);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json;
    }

    /**
     * Converts the <code>AjaxPortalBean</code> into a String representing the <code>JSONObject</code>
     *
     * @return JSON String for the <code>JSONObject</code> representation of the bean
     */
    @Override
    public String toString() {
        return toJSONObject().toString();
    }


    public AjaxWindowBean getHeaderCaptureScope() {
        return headerCaptureScope;
    }

    // Set during setupRenderContext for a return-to-caller portlet. It is cleared again in
    // teardownRenderContext.
    public void setHeaderCaptureScope(AjaxWindowBean ajaxPortletBean) {
        this.headerCaptureScope = ajaxPortletBean;
    }

    public void clearHeaderCapture() {
        headerCaptureScope = null;
    }


    public class AjaxWindowBean {
        private String ajaxHookId;
        private String contentType = CONTENT_TYPE_DEFAULT;
        private boolean contentTypeSet;
        private String markup;
        private Map<String, JSONArray> headers;
        private boolean returnToCaller;

        public void setAjaxHookId(String ajaxHookId) {
            this.ajaxHookId = ajaxHookId;
        }

        /**
         * Sets the <code>AjaxWindowBean</code> content type.
         *
         * @param contentType of the window
         */
        public void setContentType(String contentType) {
            // A null content type is ignored and keeps the earlier value. Until a non-null value
            // is set, getContentType reports the response's content type.
            if (contentType != null) {
                this.contentType = contentType;
                contentTypeSet = true;
            }
        }

        /**
         * Returns the <code>AjaxWindowBean</code> content type. Falls back to the servlet
         * response's content type if none has been set.
         */
        public String getContentType() {
            return contentTypeSet ? contentType : context.getServletResponse().getContentType();
        }

        /**
         * True if there are paired headers with this name.
         */
        public boolean containsHeader(String header) {
            return headers != null && headers.containsKey(header);
        }

        /**
         * Adds the provided <code>header</code> and <code>value</code> to the <code>headers</code>
         * <code>HashMap</code>.
         *
         * @param header the name of the header field.
         * @param value  the header field value.
         */
        public void addHeader(String header, String value) {
            // Appends to the header's values. For example, addHeader("X","a") then
            // addHeader("X","b") gives ["a","b"], and a later setHeader("X","c") leaves ["c"].
            if (headers == null) {
                headers = new HashMap<String, JSONArray>();
            }

            JSONArray values = headers.get(header);

            if (values == null) {
                values = new JSONArray();
                headers.put(header, values);
            }

            values.put(value);
        }

        /**
         * Sets the provided <code>header</code> and <code>value</code> to the <code>headers</code>
         * <code>HashMap</code>.
         *
         * @param header the name of the header field.
         * @param value  the header field value.
         */
        public void setHeader(String header, String value) {
            if (headers == null) {
                headers = new HashMap<String, JSONArray>();
            }

            JSONArray values = new JSONArray();
            values.put(value);

            headers.put(header, values);
        }

        /**
         * Sets the <code>AjaxWindowBean</code> markup for the window.
         *
         * @param markup of the window
         */
        public void setMarkup(String markup) {
            this.markup = markup;
        }

        /**
         * Sets <code>AjaxWindowBean</code> returnToCaller.
         *
         * @param returnToCaller true if this ajax update should be returned to the caller of
         *                       a portlet publish request, false otherwise
         */
        public void setReturnToCaller(boolean returnToCaller) {
            this.returnToCaller = returnToCaller;
        }

        /**
         * Converts this <code>AjaxWindowBean</code> to a JSONObject.
         *
         * @return <code>JSONObject</code> representation of this ajax window bean
         */
        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();

            try {
                json.put("hookId", ajaxHookId);
                json.put("contentType", getContentType());
                json.put("headers", headers);
                // Null markup is sent as "" so the key is always present.
                json.put("markup", markup == null ? "" : markup);
                json.put("returnToCaller", returnToCaller);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            return json;
        }
    }

    public class AjaxRedirectBean {
        private String url;

        public AjaxRedirectBean() {
        }

        public AjaxRedirectBean(HttpServletRequest request, HttpServletResponse response, String asyncMode) {
            PostbackURL postbackURL = PostbackURL.createPostbackURL(request, response);

            // The async-mode parameter is added only when asyncMode is non-null.
            if (asyncMode != null) {
                postbackURL.addParameter("_nfam", asyncMode);
            }

            url = postbackURL.toString();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            // need to convert &amp; to &
            if (url != null) {
                // Unescapes entity ampersands; for example "a=1&amp;b=2" becomes "a=1&b=2". A null
                // url is stored as null.
                this.url = url.replaceAll("&amp;", "&");
            }  else {
                this.url = url;
            }
        }

        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();              
            try {
                json.put("url", url);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return json;
        }
    }

    public class AjaxRenderDependenciesBean {
        private List<TagBean> tags;

        public void setTags(List<TagBean> tags) {
            this.tags = tags;
        }
        
        public List<TagBean> getTags() {
            return tags;
        }

        // Collects the render dependency tags of the look and feel into beans for a portlet
        // publish request.
        public void collect(HttpServletRequest httpRequest)
                throws IOException
        {
            ClientRenderProperties clientRenderProperties = ClientRenderProperties.getClientRenderProperties(httpRequest);

            // if it's not a portlet publish request we don't want to do anything
            if (!clientRenderProperties.isPortletSourceRequest()) {
                return;
            }

            LookAndFeel laf = LookAndFeel.getLookAndFeel(httpRequest);
            AggregateRenderDependencies renderDependencies = laf.getRenderDependencies();

            TagCollector tagCollector = new TagCollector();
            // One set is shared by both calls below. Window tags are collected before extension
            // tags, and the list keeps that order.
            HashSet<Object> renderedTags = new HashSet<Object>();

            renderDependencies.renderWindows(laf, tagCollector, null, httpRequest, renderedTags);
            renderDependencies.renderExtensions(tagCollector, null, httpRequest, renderedTags);

            List<Tag> rawTags = tagCollector.getRenderedTags();

            tags = new ArrayList<TagBean>(rawTags.size());

            for (Tag tag : rawTags) {
                TagBean bean = TagBean.beanify(tag, httpRequest);
                tags.add(bean);
            }
        }

        public JSONObject toJSONObject() {
            JSONObject json = new JSONObject();

            try {
                // Null or empty tags give {} without a "tags" key.
                if (tags != null && tags.size() > 0) {
                    JSONArray jsonItems = new JSONArray();
                    for(TagBean tag : tags) {
                        jsonItems.put(tag.toJSONObject());
                    }
                    json.put("tags", jsonItems);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            return json;
        }
    }
}
