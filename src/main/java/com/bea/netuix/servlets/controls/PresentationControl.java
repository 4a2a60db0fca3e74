package com.bea.netuix.servlets.controls;

import com.bea.netuix.l10n.NetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.application.Desktop;
import com.bea.netuix.servlets.controls.application.laf.JspRenderable;
import com.bea.netuix.servlets.controls.application.laf.PresentationControlRenderer;
import com.bea.netuix.servlets.controls.application.laf.ResourceTools;
import com.bea.netuix.servlets.controls.application.laf.features.DiscHookFeature;
import com.bea.p13n.util.debug.Debug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * This is a base control class that provides common attributes and functionality for controls
 * which have skins. A skin is a specific look and feel to be used for a control, which is defined
 * by a skeleton file.
 */
public abstract class PresentationControl extends NetUIxControl implements JspRenderable {
    private static final Debug debug = Debug.getInstance(PresentationControl.class);

    // ///////////////////
    // Instance Variables
    // ///////////////////
    private String presentationClass;
    private String presentationStyle;
    private String presentationId;
    private String skeletonUri;
    private Properties properties;
    private Locale resolvedLocale;
    private String tagName;

    // Cached context
    private PresentationContext cachedPresentationContext;
    /**
     * Both cached contexts are filled lazily by the getCached methods and never cleared in this
     * class. Setter calls made after caching do not change an already cached context.
     */
    private DiscContext cachedDiscContext;

    /**
     * Starts true in the two-argument constructor. The flag is only stored and returned here.
     */
    private boolean renderable;
    

    protected PresentationControl(String skeletonUri) {
    	this(skeletonUri, "");
    }
    /**
     * Constructor
     *
     * @param skeletonUri The URI of the default skeleton.
     * @param tagName     The name of the tag to be used for rendering wrapper elements.
     */
    protected PresentationControl(String skeletonUri, String tagName) {
        this.skeletonUri = skeletonUri;
        // A null tag name is rejected. skeletonUri is assigned before this check and is not
        // validated, so a relative value passed here is kept as given.
        if (tagName == null) {
            throw new IllegalArgumentException(NetUIxExceptionTextFormatter
                .getInstance().invalidTagName(tagName));
        }
        this.tagName = tagName;
        // This runs inside the constructor, so a subclass override of setRenderer runs before the
        // subclass's own fields are initialised.
        setRenderer(PresentationControlRenderer.INSTANCE);
        this.renderable = true;
    }

    /**
     * Return the URL of the skeleton for this control
     *
     * @return The url as a String ex: "/netuix/skins/oblix/window.jsp"
     */
    public String getSkeletonUri() {
        return skeletonUri;
    }

    /**
     * Sets the URL of the skeleton for this control. The URI must start with a '/'; an empty or
     * non-qualified URI is logged and ignored.
     *
     * @param skeletonUri The url as a String ex: "/netuix/skins/oblix/window.jsp"
     */
    public void setSkeletonUri(String skeletonUri) {
        // Rejected input leaves the current URI unchanged, and only the log records it. A
        // whitespace-only value such as "  " counts as empty.
        if (skeletonUri == null || skeletonUri.trim().length() == 0) {
            NetUIxLoggerFactory.getLogger().emptySkeletonUri(tagName);
        }
        else if(!skeletonUri.startsWith("/")) {
        	// A relative value such as "skins/window.jsp" is logged and ignored.
        	NetUIxLoggerFactory.getLogger().nonQualifiedSkeletonUri(skeletonUri, tagName);
        } else {
            this.skeletonUri = skeletonUri;
        }
    }

    /**
     * Sets the skeletonUri to the Uri relative to the deployed resources directory.
     *
     * @param skeletonUri relative Uri to deployed resources folder.
     */
    protected void setRelativeSkeletonUri(String skeletonUri) {
        // Unlike setSkeletonUri, no leading '/' is required. Only null, empty or whitespace-only
        // values are logged and ignored.
        if (skeletonUri == null || skeletonUri.trim().length() <= 0) {
            NetUIxLoggerFactory.getLogger().emptySkeletonUri(tagName);
        } else {
            this.skeletonUri = skeletonUri;
        }
    }

    /**
     * Default implementation for rendering the begin tag.
     * <p/>
     * This method writes the default begin render text for the qualified skeleton path.
     *
     * @param writer The writer to write text to.
     */
    public boolean defaultBeginRender(Writer writer) throws IOException, UIControlException {
        // Qualify the skeleton path against the current request.
        String uri = ResourceTools.getQualifiedResourcePath(skeletonUri, getContext()
            .getServletRequest());

        // Write out the default begin render message.
        writer.write(NetUIxExceptionTextFormatterFactory.getFormatter()
            .defaultBeginRenderText(uri));
        return false;
    }

    /**
     * Empty end render implementation.
     *
     * @param writer The writer to write text to.
     */
    public void defaultEndRender(Writer writer) throws IOException, UIControlException {
    }

    /**
     * Returns the presentation id associated with this control
     *
     * @return The presentation id for this control
     */
    public String getPresentationId() {
        return presentationId;
    }

    /**
     * Sets the presentation id for this control.
     *
     * @param presentationId The presentation id to set.
     */
    public void setPresentationId(String presentationId) {
        this.presentationId = presentationId;
    }

    /**
     * Returns the presentation class for this control
     *
     * @return The presentation class string
     */
    public String getPresentationClass() {
        return presentationClass;
    }

    /**
     * Sets the presentation class for this control.
     *
     * @param presentationClass The presentation class to set.
     */
    public void setPresentationClass(String presentationClass) {
        this.presentationClass = presentationClass;
    }

    /**
     * Returns the presentation style for this control
     *
     * @return The presentation style string
     */
    public String getPresentationStyle() {
        return presentationStyle;
    }

    /**
     * Sets the presentation style for this control.
     *
     * @param presentationStyle The presentation style to set.
     */
    public void setPresentationStyle(String presentationStyle) {
        this.presentationStyle = presentationStyle;
    }

    public String getTagName() {
        return tagName;
    }

    public void setResolvedLocale(Locale locale) {
        resolvedLocale = locale;

    }

    /**
     * Returns the resolved locale for this control.
     * @return the resolved locale, or null if none has been set.
     */
    public Locale getResolvedLocale() {
        return resolvedLocale;
    }

    /**
     * Returns this controls presentation properties in the same format which the
     * setProperties(String) method expects
     *
     * @return a String representing the presentation properties
     */
    public String getProperties() {
        // Returns null, not "", when nothing has been set or the set is empty.
        String properties = null;

        if (this.properties != null && !this.properties.isEmpty()) {
            StringBuilder buf = new StringBuilder();
            // Iteration follows the Properties hash order, not the order keys were added. For
            // {a=1, b=2} the result is "a: 1; b: 2;" or "b: 2; a: 1;".
            Iterator i = this.properties.keySet().iterator();
            int count = 0;

            while (i.hasNext()) {
                // The single space goes only between entries, so there is no leading or trailing
                // space.
                if (count != 0) {
                    buf.append(" ");
                }

                String key = (String)i.next();
                String value = this.properties.getProperty(key);

                buf.append(key);
                buf.append(": ");
                buf.append(value);
                buf.append(";");

                count++;
            }

            properties = buf.toString();
        }

        return properties;
    }

    /**
     * Sets the presentation properties on this UIControl. This method can be used to programmatically
     * define any presentation properties for this control. The String parameter must be in the same
     * format as an inline style attribute. Ex.: myPropName: myPropValue; myProp2: myProp2Value;
     *
     * @param properties a String representing the presentation properties
     */
    public void setProperties(String properties) {
        // A null argument is ignored and the existing properties are kept.
        if (properties != null) {
            // Setup processing for java.util.Properties#load method
            properties = properties.replaceAll(";", "\n");
            // Each ';' became a line break, so every declaration is one line for Properties.load.
            // That method accepts ':' as separator and trims the space around it, so "a: 1; b: 2;"
            // gives {a=1, b=2}. A ';' inside a value splits it as well. Load's own escape and
            // comment rules still apply to '\', '#' and '!'.
            byte[] bytes;
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run. If
                // it does, the failure surfaces as an IllegalStateException.
                bytes = properties.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (debug.ON) {
                    debug.out("An internal error has occurred while converting a string into bytes", e);
                }
                String name = getClass().getName();
                String err = NetUIxExceptionTextFormatterFactory
                    .getFormatter().presentationControlUnsupportedEncoding(name);
                throw new IllegalStateException(err, e);
            }
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);

            // Parse the property string
            Properties props = new Properties();
            try {
                // Decodes with the same charset used for getBytes, so non-ASCII text survives the
                // round trip.
                props.load(new InputStreamReader(in, "UTF-8"));
            } catch (IOException e) {
                // The error is only logged, and only when debug is on. Entries read before the
                // failure are still merged below.
                if (debug.ON) {
                    debug.out("An internal error has occurred while parsing presentation properties", e);
                }
            }

            // Add the parsed properties
            if (this.properties == null) {
                this.properties = new Properties();
            }

            // Merging means keys in the new string replace existing ones and unmentioned keys are
            // kept. This method cannot remove a key.
            this.properties.putAll(props);
        }
    }

    /**
     * Overridden to create a DiscHookFeature if DISC is enabled on the desktop.
     */
    @Override
    protected void preRender() {
        // The superclass pre-render runs before any DISC features are added.
        super.preRender();

        Desktop desktop = getDesktop();
        // Without a desktop, or with DISC disabled, no hooked feature is added.
        if (desktop != null && desktop.isDiscEnabled()) {
            DiscHookFeature discHookFeature = new DiscHookFeature(getUniqueId());
            addHookedFeature(discHookFeature);
            addHookedFeature(discHookFeature.getScriptFeature());
        }
    }

    /**
     * Implementation of the preBeginRender hook. Empty implementation.
     *
     * @param writer The writer to write text to.
     */
    public void preBeginRender(Writer writer) throws IOException {
    }

    /**
     * Implementation of the postBeginRender hook. Empty implementation.
     *
     * @param writer The writer to write text to.
     */
    public void postBeginRender(Writer writer) throws IOException {
    }

    /**
     * Implementation of the preEndRender hook. Empty implementation.
     *
     * @param writer The writer to write text to.
     */
    public void preEndRender(Writer writer) throws IOException {
    }

    /**
     * Implementation of the postEndRender hook. Empty implementation.
     *
     * @param writer The writer to write text to.
     */
    public void postEndRender(Writer writer) throws IOException {
    }

    /**
     * Returns a presentation context appropriate for this control.
     */
    public abstract PresentationContext getPresentationContext();

    /**
     * Returns a disc context appropriate for this control.
     */
    public DiscContext getDiscContext() {
        // A new context is built on every call. getCachedDiscContext is the variant that reuses
        // one.
        DiscContext discContext = new DiscContext(this);
        discContext.addNonNullProperty("presentationId", getPresentationId());
        discContext.addNonNullProperty("presentationClass", getPresentationClass());
        discContext.addNonNullProperty("presentationStyle", getPresentationStyle());
        return discContext;
    }

    /**
     * Returns a presentation context for this control, created once and then cached.
     */
    public final PresentationContext getCachedPresentationContext() {
        // If getPresentationContext returns null, nothing is cached and it is called again next
        // time.
        if (cachedPresentationContext == null) {
            cachedPresentationContext = getPresentationContext();
        }
        return cachedPresentationContext;
    }

    /**
     * Returns a disc context for this control, created once and then cached.
     */
    public final DiscContext getCachedDiscContext() {
        if (cachedDiscContext == null) {
            cachedDiscContext = getDiscContext();
        }
        return cachedDiscContext;
    }

    /**
     * Returns just the parsed properties, creating an empty set if none exist.
     */
    protected Properties getParsedProperties() {
        // Returns the live object, not a copy. Changes made through it show up in getProperties,
        // and setProperties merges into it.
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }
    
    public void setRenderable(boolean renderable) {
    	this.renderable = renderable;
    }
    
    public boolean isRenderable() {
    	return this.renderable;
    }
}
