package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.xbeans.HtmlType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.LinkType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.LinksType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.MetaType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.MetasType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.RenderDependenciesType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ScriptDependenciesType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ScriptFragmentType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ScriptFragmentsType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ScriptType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ScriptsType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.SearchPathType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.StyleType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.StylesType;
import com.bea.p13n.util.debug.Debug;
import org.apache.xmlbeans.XmlObject;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * This abstract class implements loading of the renderDependencies and
 * scriptDependencies elements from the lookAndFeel.xml file. The
 * DependenciesConfiguration class and subclasses load the following
 * information:
 * <p/>
 * <table border="1" cellpadding="3" cellspacing="0" width="100%">
 * <tr>
 * <td align="right" valign="top" width="5%">1.</td>
 * <td>
 * <b>Script, link and style search paths:</b> The qualified search paths used
 * to resolve script, link and style includes are stored on the
 * RenderDependenciesPaths object.
 * </td>
 * </tr>
 * <tr>
 * <td align="right" valign="top">2.</td>
 * <td>
 * <b>RenderDependencies:</b> This object contains the tags created from all
 * the links, scripts, styles and metas of the html section.
 * </td>
 * </tr>
 * <tr>
 * <td align="right" valign="top">3.</td>
 * <td>
 * <b>ScriptDependencies:</b> This object references all the script fragments.
 * It is loaded from the scriptFragments section.
 * </td>
 * </tr>
 * </table>
 */
public abstract class DependenciesConfiguration
{
    /**
     * Diagnostic output below runs only when debug.ON is set, so the string building there costs
     * nothing otherwise.
     */
    private static final Debug debug = Debug.getInstance(DependenciesConfiguration.class);

    private String basePath;
    private ServletContext context;
    private RenderDependenciesImpl renderDependencies;
    private RenderDependenciesPaths renderDependenciesPaths;
    private ScriptDependenciesImpl scriptDependencies;

    /**
     * Constructs a new dependencies configuration.
     * @param basePath service path
     * @param context servlet context
     */
    public DependenciesConfiguration(final String basePath,
                                     final ServletContext context)
    {
        // These asserts run only with assertions enabled; otherwise a null basePath or context is
        // stored and fails later, when paths are qualified or decorators are built.
        assert basePath != null;
        assert context != null;
        this.basePath = basePath;
        this.context = context;

        // All three holders are created here, so the getters never return null, even if load is
        // never called or gets two null elements.
        renderDependencies = new RenderDependenciesImpl();
        // The paths object starts from basePath alone; each section search path replaces its entry
        // only when that section declares a searchPath.
        renderDependenciesPaths = new RenderDependenciesPaths(basePath);
        scriptDependencies = new ScriptDependenciesImpl();
    }

    /**
     * Loads the supplied XML elements. A <code>null</code> element is skipped.
     *
     * @param renderDependencies corresponds to a
     * <code>renderDependencies</code> element in <code>lookAndFeel.xml</code>
     * @param scriptDependencies corresponds to a
     * <code>scriptDependencies</code> element in <code>lookAndFeel.xml</code>
     *
     * @exception IOException if there is a problem loading the
     *            DependenciesConfiguration.
     */
    public void load(final RenderDependenciesType renderDependencies,
                     final ScriptDependenciesType scriptDependencies)
        throws IOException
    {
        // Load dependencies portion of theme descriptor
        if (renderDependencies != null) {
            // Render dependencies are read before script fragments. Calling load again adds more
            // tags and fragments to the same holders rather than starting over.
            readRenderDependencies(renderDependencies);
        }

        // Load script fragments
        if (scriptDependencies != null) {
            readScriptDependencies(scriptDependencies);
        }
    }

    /**
     * Returns the render dependencies. This method never returns
     * <code>null</code>.
     */
    public RenderDependenciesImpl getRenderDependencies() {
        // This is the same instance that load fills, not a copy, so a caller sees tags added by
        // later loads.
        return renderDependencies;
    }

    /**
     * Returns the render dependencies paths
     */
    public RenderDependenciesPaths getRenderDependenciesPaths() {
        return renderDependenciesPaths;
    }

    /**
     * Returns the script dependencies. Unlike render dependencies, the script
     * dependencies always exist, although possibly empty.
     */
    public ScriptDependenciesImpl getScriptDependencies(){
        // Created in the constructor, so this is never null; with no scriptFragments element it
        // simply holds no fragments.
        return scriptDependencies;
    }

    /**
     * Creates a decorator that will qualify the URL specified in a <code>link
     * href</code> attribute.
     *
     * @param link the link tag to decorate
     * @param basePath the service path
     * @param searchPath the search path for qualifying the attribute URL
     * @param context servlet context
     *
     * @return a {@link TagDecorator.AttributeDecorator} subclass instance used
     *         to decorate the tag's attribute URL
     */
    protected abstract TagDecorator.AttributeDecorator createLinkHrefDecorator(
        final TagImpl link,
        final String basePath,
        final String[] searchPath,
        final ServletContext context);

    /**
     * Creates a decorator that will qualify the URL specified in a script
     * <code>src</code> attribute.
     *
     * @param script the script tag to decorate
     * @param basePath the service path
     * @param searchPath the search path for qualifying the attribute URL
     * @param context servlet context
     *
     * @return a {@link TagDecorator.AttributeDecorator} subclass instance used
     *         to decorate the tag's attribute URL
     */
    protected abstract TagDecorator.AttributeDecorator createScriptSrcDecorator(
        final TagImpl script,
        final String basePath,
        final String[] searchPath,
        final ServletContext context);

    /**
     * Creates a decorator that will qualify the URL in a script
     * <code>contentUri</code> attribute and create the script tag's text
     * content from the resulting resource.
     *
     * @param script the script tag to decorate
     * @param uri the script contentUri
     * @param encoding the text encoding to convert the script text
     * @param basePath the service path
     * @param searchPath the search path for qualifying the contentUri value
     * @param context servlet context
     *
     * @return a {@link TagDecorator.TextDecorator} subclass instance used to
     *         decorate the tag's text
     *
     * @throws IOException if there is an error constructing the tag text
     */
    protected abstract TagDecorator.TextDecorator createScriptContentDecorator(
        final TagImpl script,
        final String uri,
        final String encoding,
        final String basePath,
        final String[] searchPath,
        final ServletContext context)
        throws IOException;

    /**
     * Creates a decorator that will qualify the URL in a style
     * <code>contentUri</code> attribute and create the style tag's text
     * content from the resulting resource.
     *
     * @param script the style tag to decorate
     * @param uri the style contentUri
     * @param encoding the text encoding to convert the style text
     * @param basePath the service path
     * @param searchPath the search path for qualifying the contentUri value
     * @param context servlet context
     *
     * @return a {@link TagDecorator.TextDecorator} subclass instance used to
     *         decorate the tag's text
     *
     * @throws IOException if there is an error constructing the tag text
     */
    protected abstract TagDecorator.TextDecorator createStyleContentDecorator(
        final TagImpl script,
        final String uri,
        final String encoding,
        final String basePath,
        final String[] searchPath,
        final ServletContext context)
        throws IOException;

    /**
     * Processes the render dependencies descriptor.
     *
     * This method processes xbeans of the following:
     * <xmp>
     * <xs:element name="renderDependencies" type="RenderDependenciesType"/>
     * </xmp>
     *
     * @exception IOException if a processing error occurs.
     *
     * @nf.notNullParam renderDependenciesXBean
     */
    private void readRenderDependencies(final RenderDependenciesType renderDependenciesXBean)
        throws IOException
    {
        // Only load calls this, and load has already skipped a null element.
        assert renderDependenciesXBean != null;

        // <xs:element name="html" type="HtmlType" minOccurs="0"/>
        if (renderDependenciesXBean.isSetHtml()) {
            // Without an html element, nothing is added and the render dependencies stay empty.
            readHtml(renderDependenciesXBean.getHtml());
        }
    }

    // reads scriptFragments element into scriptDependencies
    private void readScriptDependencies(final ScriptDependenciesType scriptDependenciesXBean) {
        // No null check here: load guards the argument before calling.
        if(scriptDependenciesXBean.isSetScriptFragments()){
            ScriptFragmentsType fragments = scriptDependenciesXBean.getScriptFragments();
            readScriptFragments(fragments, scriptDependencies);
        }
    }

    // <xs:complexType name="HtmlType">
    private void readHtml(final HtmlType htmlXBean)
        throws IOException
    {
        // Tags are added by kind, not in document order: all links, then scripts, then styles,
        // then metas. An IOException from a script or style stops this method, so later sections
        // are not read, while tags already added stay.
        if (htmlXBean.isSetLinks()) {
            readLinks(htmlXBean.getLinks(), renderDependencies);
        }
        if (htmlXBean.isSetScripts()) {
            readScripts(htmlXBean.getScripts(), renderDependencies);
        }
        if (htmlXBean.isSetStyles()) {
            readStyles(htmlXBean.getStyles(), renderDependencies);
        }
        if (htmlXBean.isSetMetas()) {
            readMetas(htmlXBean.getMetas(), renderDependencies);
        }
    }

    // <xs:complexType name="LinksType">
    private void readLinks(final LinksType linksXBean,
                           final RenderDependenciesImpl renderDependencies)
    {
        // Stays null when the section has no searchPath element; that null is then passed to every
        // decorator factory for this section.
        String[] searchPath = null;
        if (linksXBean.isSetSearchPath()) {
            // <xs:element name="searchPath" type="SearchPathType" minOccurs="0"/>
            SearchPathType searchPathXBean = linksXBean.getSearchPath();
            searchPath = searchPathXBean.getPathElementArray();
            // Relative entries are qualified against basePath once, at load time. Each of links,
            // scripts and styles keeps its own path; none falls back to another's.
            searchPath = ConfigurationTools.qualifySearchPath(basePath, searchPath);

            // set search path on RenderDependenciesPaths
            renderDependenciesPaths.setLinksSearchPath(searchPath);

            if (debug.ON) {
                debug.out("Link search path: " +
                    ConfigurationTools.searchPathToString(searchPath));
            }
        }

        //  <xs:element name="link" type="LinkType" minOccurs="0" maxOccurs="unbounded"/>
        LinkType[] linkArray = linksXBean.getLinkArray();
        for(LinkType linkXBean: linkArray) {
            Tag link = createLink(linkXBean, searchPath);
            if (link != null) {
                renderDependencies.addTag(link);
            }
        }
    }

    // <xs:complexType name="MetasType">
    private void readMetas(final MetasType metasXBean,
                           final RenderDependenciesImpl renderDependencies)
    {
        //  <xs:element name="meta" type="MetaType" minOccurs="0" maxOccurs="unbounded"/>
        MetaType[] metaArray = metasXBean.getMetaArray();
        // Metas have no search path or decoration, and every meta element becomes a tag.
        for(MetaType metaXBean: metaArray) {
            Tag meta = createMeta(metaXBean);
            renderDependencies.addTag(meta);
        }
    }

    // <xs:complexType name="ScriptsType">
    private void readScripts(final ScriptsType scriptsXBean,
                             final RenderDependenciesImpl renderDependencies)
        throws IOException
    {
        String[] searchPath = null;
        if (scriptsXBean.isSetSearchPath()) {
            // <xs:element name="searchPath" type="SearchPathType" minOccurs="0"/>
            SearchPathType searchPathXBean = scriptsXBean.getSearchPath();
            searchPath = searchPathXBean.getPathElementArray();
            searchPath = ConfigurationTools.qualifySearchPath(basePath, searchPath);

            // set search path on RenderDependenciesPaths
            renderDependenciesPaths.setScriptsSearchPath(searchPath);

            if (debug.ON) {
                debug.out("Script search path: " +
                    ConfigurationTools.searchPathToString(searchPath));
            }
        }

        // <xs:element name="script" type="ScriptType" minOccurs="0" maxOccurs="unbounded"/>
        ScriptType[] scriptArray = scriptsXBean.getScriptArray();
        // An IOException from createScript ends the loop, so scripts after the failing one are not
        // added.
        for(ScriptType scriptXBean: scriptArray) {
            Tag script = createScript(scriptXBean, searchPath);
            if (script != null) {
                renderDependencies.addTag(script);
            }
        }
    }

    // <xs:complexType name="StylesType">
    private void readStyles(final StylesType stylesXBean,
                            final RenderDependenciesImpl renderDependencies)
        throws IOException
    {
        String[] searchPath = null;
        if (stylesXBean.isSetSearchPath()) {
            // <xs:element name="searchPath" type="SearchPathType" minOccurs="0"/>
            SearchPathType searchPathXBean = stylesXBean.getSearchPath();
            searchPath = searchPathXBean.getPathElementArray();
            searchPath = ConfigurationTools.qualifySearchPath(basePath, searchPath);

            // set search path on RenderDependenciesPaths
            renderDependenciesPaths.setStylesSearchPath(searchPath);

            if (debug.ON) {
                debug.out("Style search path: " +
                    ConfigurationTools.searchPathToString(searchPath));
            }
        }

        //    <xs:element name="style" type="StyleType" minOccurs="0" maxOccurs="unbounded"/>
        StyleType[] styleArray = stylesXBean.getStyleArray();
        // As with scripts, an IOException from createStyle ends the loop; earlier styles stay
        // added.
        for(StyleType styleXBean: styleArray) {
            Tag style = createStyle(styleXBean, searchPath);
            if (style != null) {
                renderDependencies.addTag(style);
            }
        }
    }

    private void readScriptFragments(final ScriptFragmentsType scriptFragmentsXBean,
                                     final ScriptDependenciesImpl scriptDependencies){
        //  <xs:element name="fragment" type="ScriptFragmentType" minOccurs="0" maxOccurs="unbounded"/>
        ScriptFragmentType[] fragments = scriptFragmentsXBean.getFragmentArray();
        // Each fragment is passed on as read, with its eventHandler attribute and its text
        // content.
        for(ScriptFragmentType fragment: fragments){
            // fragment content
            String eventHandler = fragment.getEventHandler();
            String fragmentValue = fragment.getStringValue();
            scriptDependencies.addScriptFragment(eventHandler, fragmentValue);
        }
    }


    //  <xs:element name="link" type="LinkType" minOccurs="0" maxOccurs="unbounded"/>
    private Tag createLink(final LinkType linkXBean, final String[] searchPath) {
        // The decorator, not the raw tag, is returned and stored, so attribute and text decorators
        // take part in rendering.
        TagImpl link = new TagImpl("link");
        TagDecorator decorator = new TagDecorator(link);

        // Copy non resource-bound attributes directly to the link element
        ConfigurationTools.setAttribute(link, "rel", linkXBean.getRel());
        ConfigurationTools.setAttribute(link, "type", linkXBean.getType());
        ConfigurationTools.setAttribute(link, "media", linkXBean.getMedia());
        ConfigurationTools.setAttribute(link, "charset", linkXBean.getCharset());
        ConfigurationTools.setAttribute(link, "hreflang", linkXBean.getHreflang());
        ConfigurationTools.setAttribute(link, "rev", linkXBean.getRev());

        // The raw href is stored first and the decorator qualifies it against the search path.
        // Without an href, no decorator is added and the tag has no href.
        if (linkXBean.isSetHref()) {
            String hrefValue = linkXBean.getHref();
            ConfigurationTools.setAttribute(link, "href", hrefValue);
            decorator.addAttributeDecorator(
                createLinkHrefDecorator(link, basePath, searchPath, context));
            if (debug.ON) {
                debug.out("Created link: " + hrefValue);
            }
        }

        // Core, I18N and event attributes
        copyCoreAttributes(linkXBean, link);
        copyI18nAttributes(linkXBean, link);
        copyEventAttributes(linkXBean, link);

        // commit is called only after every attribute and decorator is in place, here and in the
        // other create methods.
        decorator.commit();
        return decorator;
    }

    //  <xs:element name="meta" type="MetaType" minOccurs="0" maxOccurs="unbounded"/>
    private Tag createMeta(final MetaType metaXBean) {
        // A meta gets name, http-equiv, content, scheme and the I18N attributes only; it has no
        // URL to qualify.
        TagImpl meta = new TagImpl("meta");
        TagDecorator decorator = new TagDecorator(meta);

        ConfigurationTools.setAttribute(meta, "name", metaXBean.getName());
        ConfigurationTools.setAttribute(meta, "http-equiv", metaXBean.getHttpEquiv());
        ConfigurationTools.setAttribute(meta, "content", metaXBean.getContent());
        ConfigurationTools.setAttribute(meta, "scheme", metaXBean.getScheme());

        if (debug.ON) {
            debug.out("Created meta: " + meta.getName());
        }


        // I18N attributes
        copyI18nAttributes(metaXBean, meta);

        decorator.commit();
        return decorator;
    }

    //  <xs:element name="script" type="ScriptType" minOccurs="0" maxOccurs="unbounded"/>
    private Tag createScript(final ScriptType scriptXBean,
                             final String[] searchPath)
        throws IOException
    {
        TagImpl script = new TagImpl("script");
        TagDecorator decorator = new TagDecorator(script);

        // Precedence is contentUri, then src, then inline text. charset changes meaning with the
        // branch: it decodes the contentUri resource, is copied as an attribute with src, and is
        // ignored for inline text.
        if (scriptXBean.isSetContentUri()) {
            // Set inline content
            String uri = scriptXBean.getContentUri();
            String encoding = scriptXBean.getCharset();
            // The resource is read through this factory while loading, so an IOException here
            // aborts the whole read of the scripts section.
            decorator.setTextDecorator(createScriptContentDecorator(script,
                uri,
                encoding,
                basePath,
                searchPath,
                context));

            // Debugging information
            if (debug.ON) {
                debug.out("Created script with inline resource: " + uri);
                String text = scriptXBean.getStringValue();
                if (text != null && text.trim().length() > 0) {
                    debug.out("Ignoring script text (overridden by contentUri): " + text);
                }
                if (scriptXBean.isSetCharset()) {
                    debug.out("Using script charset as contentUri resource's" +
                          " encoding instead of copying to rendered element (overridden by" +
                          " contentUri): " + scriptXBean.getCharset());
                }
                if (scriptXBean.isSetSrc()) {
                    debug.out("Ignoring script src (overridden by contentUri): " +
                              scriptXBean.getSrc());
                }
            }
        }
        else if (scriptXBean.isSetSrc()) {
            // Set src attribute (to be qualified in-place during rendering)
            String srcValue = scriptXBean.getSrc();
            ConfigurationTools.setAttribute(script, "src", srcValue);
            decorator.addAttributeDecorator(
                createScriptSrcDecorator(script, basePath, searchPath, context));
            ConfigurationTools.setAttribute(script, "charset", scriptXBean.getCharset());

            if (debug.ON) {
                debug.out("Created script with external resource reference: " +
                    scriptXBean.getSrc());
                String text = scriptXBean.getStringValue();
                if (text != null && text.trim().length() > 0) {
                    debug.out("Ignoring script text (overridden by src): " + text);
                }
            }
        }
        else {
            // Copy text content directly to the script element
            script.setText(scriptXBean.getStringValue());

            // Debugging information
            if (debug.ON) {
                debug.out("Created script with inline text");
                if (scriptXBean.isSetCharset()) {
                    debug.out("Ignoring script charset (overridden with inline text)" +
                        ": " + scriptXBean.getCharset());
                }
            }
        }

        // type and defer apply in all three branches; defer is written only when the element sets
        // it.
        ConfigurationTools.setAttribute(script, "type", scriptXBean.getType());
        if (scriptXBean.isSetDefer()) {
            ConfigurationTools.setAttribute(script, "defer",
                scriptXBean.getDefer().toString());
        }

        decorator.commit();
        return decorator;
    }

    //    <xs:element name="style" type="StyleType" minOccurs="0" maxOccurs="unbounded"/>
    private Tag createStyle(final StyleType styleXBean, final String[] searchPath)
        throws IOException
    {
        TagImpl style = new TagImpl("style");
        TagDecorator decorator = new TagDecorator(style);

        // Styles have no src form: a contentUri wins over inline text, and charset is used only as
        // the resource encoding.
        if (styleXBean.isSetContentUri()) {
            String uri = styleXBean.getContentUri();
            String encoding = styleXBean.getCharset();
            decorator.setTextDecorator(createStyleContentDecorator(style,
                uri,
                encoding,
                basePath,
                searchPath,
                context));
            if (debug.ON) {
                debug.out("Created style with inline resource: " + uri);
                String text = styleXBean.getStringValue();
                if (text != null && text.trim().length() > 0) {
                    debug.out("Ignoring style text (overridden by contentUri): " + text);
                }
            }
        }
        else {
            style.setText(styleXBean.getStringValue());
            if (debug.ON) {
                debug.out("Created style with inline text");
                if (styleXBean.isSetCharset()) {
                    debug.out("Ignoring style charset (overridden with inline text): "
                        + styleXBean.getCharset());
                }
            }
        }


        // Decorate ID to correspond to our generated value.
        style.setAttribute("id", null);
        // The id starts as null; the decorator below supplies the value on each request, so no id
        // is fixed at load time.
        decorator.addAttributeDecorator(new StyleIdAttributeDecorator(style, "id"));

        ConfigurationTools.setAttribute(style, "title", styleXBean.getTitle());
        ConfigurationTools.setAttribute(style, "type", styleXBean.getType());
        ConfigurationTools.setAttribute(style, "media", styleXBean.getMedia());

        // Styles get title, type, media and the I18N attributes, but no core or event attributes.
        copyI18nAttributes(styleXBean, style);

        decorator.commit();
        return decorator;
    }

    // <xs:attributeGroup name="CoreAttributes">
    private void copyCoreAttributes(final XmlObject xBean, final TagImpl tag) {
        // Each call passes the xbean instead of a value, so the attribute is read from it by the
        // same name.
        ConfigurationTools.setAttribute(tag, "class", xBean);
        ConfigurationTools.setAttribute(tag, "id", xBean);
        ConfigurationTools.setAttribute(tag, "style", xBean);
        ConfigurationTools.setAttribute(tag, "title", xBean);
    }

    // <xs:attributeGroup name="I18NAttributes">
    private void copyI18nAttributes(final XmlObject xBean, final TagImpl tag) {
        ConfigurationTools.setAttribute(tag, "dir", xBean);
        ConfigurationTools.setAttribute(tag, "lang", xBean);
    }

    // <xs:attributeGroup name="EventAttributes">
    private void copyEventAttributes(final XmlObject xBean, final TagImpl tag) {
        ConfigurationTools.setAttribute(tag, "onclick", xBean);
        ConfigurationTools.setAttribute(tag, "ondblclick", xBean);
        ConfigurationTools.setAttribute(tag, "onmousedown", xBean);
        ConfigurationTools.setAttribute(tag, "onmouseup", xBean);
        ConfigurationTools.setAttribute(tag, "onmouseover", xBean);
        ConfigurationTools.setAttribute(tag, "onmousemove", xBean);
        ConfigurationTools.setAttribute(tag, "onmouseout", xBean);
        ConfigurationTools.setAttribute(tag, "onkeypress", xBean);
        ConfigurationTools.setAttribute(tag, "onkeydown", xBean);
        ConfigurationTools.setAttribute(tag, "onkeyup", xBean);
    }

    /**
     * Decides per request whether a style tag carries an id, based on the response content type.
     */
    private static class StyleIdAttributeDecorator
        extends TagDecorator.AttributeDecorator
    {
        public StyleIdAttributeDecorator(Tag tag,
                                         String attr)
        {
            super(tag, attr);
        }

        // Returns the configured id; for non-HTML content without one, a generated id.
        @Override
        public String getAttributeValue(HttpServletRequest request) {
            String id = getAttributeValue();

            LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
            // When running on the producer, the content type comes from the servlet response of
            // the look and feel context; otherwise it comes from the request.
            ContentType contentType =
                    (ConfigurationTools.isRunningOnProducer(laf)) ?
                            ContentTypeTools.parseContentType(
                                laf.getContext().getServletResponse().getContentType()) :
                            ContentTypeTools.getContentType(request);
            // A null result means an unrecognised content type; the check below treats it like
            // HTML.
            RenderableContentType renderableContentType = contentType.toRenderableContentType();

            // Without a configured id, no id is rendered for HTML or an
            // unknown content type.
            if (id == null && (renderableContentType == null
                    || renderableContentType.isHtmlContentType())) {
                return null;
            }

            if (id == null) {
                // generate id from the identity hash code of this decorator
                id = "wlp-internal-" + String.valueOf(System.identityHashCode(this));
            }

            return id;
        }
    }
}
