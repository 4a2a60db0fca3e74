package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.util.URLEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.beehive.netui.core.urls.MutableURI;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;

/**
 * This class is designed to provide an easy way to render URLs inside
 * pageflows rendered out by netuix portlets without having to know how the
 * portlet was set up in the control hierarchy.
 *
 */
public class PageflowURLHelper {

    /**
     * These type names are passed through unchanged as the template type to the rewriter.
     */
    public static final String ACTION_UNSECURE = "action";

    public static final String ACTION_SECURE = "secure-action";

    public static final String RESOURCE_SECURE = "secure-resource";

    public static final String RESOURCE_UNSECURE = "resource";

    /**
     * Rewrite a URL for a call back to the Pageflow container from inside the
     * Pageflow itself. The target page label is not encoded.
     *
     * @param url
     *            the URL that represents the action or resource URL
     * @param type
     *            the type of the URL - PageflowURLHelper.ACTION_UNSECURE,
     *            PageflowURLHelper.ACTION_SECURE,
     *            PageflowURLHelper.RESOURCE_UNSECURE OR
     *            PageflowURLHelper.RESOURCE_SECURE
     * @param pageFlowName
     *            the Pageflow that you would like to direct to.
     * @param targetPageLabel
     *            the label of the destination page within that Pageflow.
     * @return a fully formed URL that should point to the location you
     *         specified.
     * @see org.apache.beehive.netui.core.urls.URLType
     */
    public static String createURL(ServletContext servletContext, ServletRequest request, ServletResponse response,
            String url, String type, String pageFlowName, String targetPageLabel) {
        // The page label is appended exactly as given, without encoding.
        return createURL(servletContext, request, response, url, type, pageFlowName, targetPageLabel, false);
    }

    /**
     * Rewrite a URL for a call back to the Pageflow container from inside the
     * Pageflow itself. This method expects that it is being called directly
     * from inside of the Pageflow itself.
     *
     * @param servletContext
     *            the ServletContext
     * @param request
     *            the ServletRequest
     * @param response
     *            the ServletResponse
     * @param url
     *            the URL that represents the action or resource URL
     * @param type
     *            the type of the URL
     * @param pageFlowName
     *            the Pageflow that you would like to direct to.
     * @param targetPageLabel
     *            the label of the destination page within that Pageflow.
     * @param encodePageLabel
     *            true if the targetPageLabel needs encoding, false if it has
     *            already been encoded.
     * @return a fully formed URL that should point to the location you
     *         specified.
     * @see org.apache.beehive.netui.core.urls.URLType
     */
    public static String createURL(ServletContext servletContext, ServletRequest request, ServletResponse response,
            String url, String type, String pageFlowName, String targetPageLabel, boolean encodePageLabel) {
        // Only valid when called inside a page flow's scoped request. Otherwise an
        // IllegalArgumentException is thrown.
        ScopedRequest scopedRequest = ScopedServletUtils.unwrapRequest(request);
        if (scopedRequest == null) {
            String err = NetUIxExceptionTextFormatterFactory.getFormatter().pageflowURLHelperNotInPageflow();
            throw new IllegalArgumentException(err); // programmer error
        }

        String newUrl = null;
        NetuiContent.NetuiContentURLRewriter rewriter = new NetuiContent.NetuiContentURLRewriter();
        // A controller file name is cut down to its directory. For example,
        // "/orders/OrdersController.jpf" becomes "/orders". Such a name must therefore contain a
        // '/'.
        if (pageFlowName.endsWith(".jpf")) {
            int index = pageFlowName.lastIndexOf("/");
            pageFlowName = pageFlowName.substring(0, index);
        }

        // Unlike PFCUrlRewriter, this passes null for the action and action path. A URL that fails
        // to parse becomes an IllegalArgumentException.
        try {
            newUrl = rewriter.rewriteURL(servletContext, request, response, new MutableURI(url, false), type,
                    pageFlowName, null, null);
        }
        catch (URISyntaxException e) {
            String err = NetUIxExceptionTextFormatterFactory.getFormatter().urlSyntaxException(url);
            throw new IllegalArgumentException(err); // programmer error
        }

        // if _pageLabel is not on the rendered url, need to add it
        if (!newUrl.contains("_pageLabel")) {
            // Encoded with the response's character encoding. An unsupported encoding raises
            // IllegalArgumentException.
            if (encodePageLabel) {
                try {
                    targetPageLabel = URLEncoder.encode(targetPageLabel, response.getCharacterEncoding());
                }
                catch (UnsupportedEncodingException e) {
                    String err = NetUIxExceptionTextFormatterFactory.getFormatter().cantEncodePageLabel(targetPageLabel);
                    throw new IllegalArgumentException(err);
                }
            }

            // Always joined with '&'. For example, label "home" adds "&_pageLabel=home" to the
            // end.
            newUrl += '&' + "_pageLabel" + '=' + targetPageLabel;
        }
        return newUrl;
    }

}
