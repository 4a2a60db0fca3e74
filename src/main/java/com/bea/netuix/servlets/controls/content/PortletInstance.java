/*
 * Places a portlet into the control tree from an instance definition. init loads the tree at
 * contentUri, takes the root's first child as the Portlet, copies this instance's settings onto it
 * and adds it as a child. Before loading, a recognized client's classification is checked against
 * the comma-separated enabled or disabled lists, and the portlet is left out when excluded. A
 * missing tree yields a deleted-portlet display instead, and any Throwable during init is logged
 * rather than thrown.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.client.ClientClassifierFactory;
import com.bea.netuix.client.classifier.ClientClassifier;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.NetUIxControl;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.l10n.ResolvedLocale;
import com.bea.netuix.servlets.manager.UIServletInternal;

public class PortletInstance
        extends NetUIxControl
{
    private String contentUri;
    private String instanceId;
    private String title;
    private String orientation;
    /**
     * Null means the value was never set, in which case setUpPortlet leaves the portlet's own
     * default alone.
     */
    private Boolean defaultMinimized;
    private String markupType;
    private String instanceLabel;
    /**
     * Consulted only when enabledClassifications is empty. The empty default excludes no client.
     */
    private String disabledClassifications="";
    /**
     * When non-empty, this acts as the allow list and disabledClassifications is ignored.
     */
    private String enabledClassifications="";
    private String titleKey;
    
    @Override
    protected void init()
    {
        super.init();

        try {
            ClientClassifier classifier = ClientClassifierFactory.getClientClassifier();
            if(classifier != null) {
                UIContext context = getContext();
                String classification = ClientClassifierFactory.getClientClassifier().getClientClassification(context.getServletRequest());
                
                // Unrecognized clients skip filtering entirely and always get the portlet.
                if ( ClientClassifierFactory.getClientClassifier().isRecognized(context.getServletRequest())) {
                    // the enabled classifications take precedence; otherwise the disabled ones are checked
                    if(getEnabledClassifications().length()!=0) {
                        // return if the classification in question is not in the EnabledClassifications List
                        if(!isClassificationInList(classification, getEnabledClassifications())) {
                            // Returning before any child is added leaves the portlet out for this
                            // client. For example, enabled "pc,pda" with classification "home-pc"
                            // ends here.
                            return;
                        }
                    }
                    else {
                        // return if the classification in question is in the disabledClassificationsList
                        if(isClassificationInList(classification, getDisabledClassifications())) {
                            return;
                        }
                    }
                }
            }
            
            ResolvedLocale rLocale = new ResolvedLocale();
            // The flag is on only while the portlet's own tree is being built.
            getContext().setPortletInstanceFromShellMarkup(true);
            // The same ResolvedLocale is later passed to setUpPortlet, which copies its locale
            // onto the portlet.
            UIControl controlTreeRoot = UIServletInternal.getTree(getContentUri(), getContext(), false, rLocale);
            getContext().setPortletInstanceFromShellMarkup(false);
            
            if (null == controlTreeRoot)  {
                NetUIxLoggerFactory.getLogger().portletContentMissing(getContentUri());
                // Even the placeholder gets this instance's title, label and other settings copied
                // onto it.
                Portlet portlet = Portlet.createDeletedPortletDisplay();
                setUpPortlet(portlet, rLocale);
                addChild(portlet);
            }
            else {
                // The portlet is expected to be child 0 of the loaded root. With assertions off, a
                // non-Portlet child fails the cast instead, and the catch below logs that failure.
                UIControl controlContent = controlTreeRoot.getChild(0);
                assert controlContent instanceof Portlet : "The control tree constructed from the content found at " + getContentUri() + " is not a valid Portlet, please very the portlet conforms to the schema.";

                Portlet portlet = (Portlet) controlContent;
                setUpPortlet(portlet, rLocale);
                addChild(portlet);
            }
        }
        catch (Throwable e) {
            // Any failure here is logged instead of thrown, so rendering continues without this
            // portlet.
            NetUIxLoggerFactory.getLogger().logTaskException(
            		"init", getClass().getName(), e);        	
        }
    }

    private void setUpPortlet(Portlet portlet, ResolvedLocale rLocale)
    {
        setUpPortlet(portlet, this, rLocale);
    }

    /**
     * Copies string settings only when they are non-null and non-empty, so blank instance values
     * do not override the portlet's own. Markup type and locale are always copied, while
     * defaultMinimized is copied only when it was explicitly set. Being static, it can be used
     * with any instance.
     */
    public static void setUpPortlet(Portlet portlet, PortletInstance portletInstance, ResolvedLocale rLocale)
    {
        String title = portletInstance.getTitle();
        if ( title != null && title.length() > 0 ) portlet.setTitle(title);
        String instanceId = portletInstance.getInstanceId();
        if ( instanceId != null && instanceId.length() > 0 ) portlet.setInstanceId(instanceId);
        String orientation = portletInstance.getOrientation();
        if ( orientation != null && orientation.length() > 0 ) portlet.setOrientation(orientation);
        String label = portletInstance.getInstanceLabel();
        if ( label != null && label.length() > 0 ) portlet.setInstanceLabel(label);
        String portletUri = portletInstance.getContentUri();
        if ( portletUri != null && portletUri.length() > 0 ) portlet.setPortletUri(portletUri);
        String titleKey = portletInstance.getTitleKey();
        if ( titleKey != null && titleKey.length() > 0 ) portlet.setTitleKey(titleKey);

        portlet.setMarkupType(portletInstance.getMarkupType());
        portlet.setResolvedLocale(rLocale.getLocale());
        if (null != portletInstance.defaultMinimized) portlet.setDefaultMinimized(portletInstance.isDefaultMinimized());
    }

    public String getContentUri()
    {
        return contentUri;
    }

    public void setContentUri(String contentUri)
    {
        this.contentUri = contentUri;
    }

    public String getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getOrientation()
    {
        return orientation;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    /**
     * Returns false when setDefaultMinimized was never called.
     */
    public boolean isDefaultMinimized()
    {
        if (null != defaultMinimized) return defaultMinimized.booleanValue();
        return false;

    }

    public String getMarkupType()
    {
        return markupType;
    }

    public String getDisabledClassifications() {
        return disabledClassifications;
    }
    
    public void setDisabledClassifications(String disabledClassifications) {
        this.disabledClassifications = disabledClassifications;
    }
    
    public String getEnabledClassifications() {
        return enabledClassifications;
    }
    
    public void setEnabledClassifications(String enabledClassifications) {
        this.enabledClassifications = enabledClassifications;
    }

    /**
     * Compares whole comma-separated entries, not substrings. With classification "pd" and list
     * "pc,pda", the match at 3 extracts "pda", which is not equal, and the next search from 4
     * finds nothing, so the result is false. With "pc" and "pc,home-pc,pda", the entry "pc" at 0
     * matches. A null classification makes indexOf throw NullPointerException, which init's catch
     * logs.
     */
    private boolean isClassificationInList(String classification, String list) {
        // classificationList example:  "pc,home-pc,pda"
        // Extract string between commas and compare to classification
        int index = list.indexOf(classification);
        String compString = "";
        if( index == -1 ) {
            return false;
        }
        
        while(index != -1 && index < list.length()) {
            compString = extractFromList(index, list).toString();
            if ( compString.equals(classification)) {
                return true;
            }
            else if( compString == null ) {
                return false;
            }
            
            index++;
            index = list.indexOf(classification, index);
        }

        return false;
    }

    /**
     * Collects characters from index up to the next comma or the end of the string. index must be
     * within the string, because charAt is read first. For example, index 3 in "pc,home-pc,pda"
     * gives "home-pc".
     */
    private StringBuilder extractFromList(int index, String list) {
        char current = list.charAt(index);
        StringBuilder sb = new StringBuilder();
        
        while(current != ',') {
            sb.append(current);
            index++;
            if(index == list.length()) {
                break;
            }
            
            current = list.charAt(index);
        }
        
        return sb;
    }

    @Override
    protected boolean canFixChildListSize()
    {
        return false;
    }

    public void setDefaultMinimized(boolean defaultMinimized)
    {
        this.defaultMinimized = Boolean.valueOf(defaultMinimized);
    }

    public void setMarkupType(String markupType)
    {
        this.markupType = markupType;
    }

    public String getInstanceLabel()
    {
        return instanceLabel;
    }

    public void setInstanceLabel(String instanceLabel)
    {
        this.instanceLabel = instanceLabel;
    }

    public void setMarkupName(String mn)
    {
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String tk) {
        titleKey = tk;
    }

}
