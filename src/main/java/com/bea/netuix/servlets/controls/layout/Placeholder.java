/*
 * Manages a layout region that holds windows. When flow is on, which it is by default with
 * vertical flow, children are not attached directly. The first access builds an implicit
 * FlowLayout child holding one implicit Placeholder, and each added child then goes into an
 * implicit placeholder of its own, with the first empty one reused. At init, windows are numbered
 * in child order. After pre-render, implicit placeholders with no visible child are hidden and the
 * width is split among the rest. getDiscContext publishes these settings through the cached
 * presentation context.
 */
package com.bea.netuix.servlets.controls.layout;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.AdministeredControl;
import com.bea.netuix.servlets.controls.DiscContext;
import com.bea.netuix.servlets.controls.PresentationContext;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.services.ContainerServicesFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Placeholder extends AdministeredControl {

    public static final String FLOW_HORIZONTAL = "horizontal";

    public static final String FLOW_VERTICAL = "vertical";

    public static final String DEFAULT_FLOW = FLOW_VERTICAL;

    protected static final String TAG_NAME = "layout:placeholder";

    private static final String DEFAULT_SKELETON_URL = "placeholder.jsp";

    private String mTitle;

    private String mFlow;

    /**
     * When true, children are wrapped in implicit placeholders under flowLayout. Implicit
     * placeholders set it false so that they hold their child directly.
     */
    private boolean mUsingFlow;

    private String mWidth;
    private String description;

    /**
     * This is created lazily by getFlowLayout and stays null until then.
     */
    private FlowLayout flowLayout;
    private String placeholderDefinitionId;
    private boolean implicitPlaceholder = false;
    
    /**
     * This is the next index handed out by setWindowIndex, starting at 0 for each placeholder.
     */
    private short windowCount = 0;

    public Placeholder() {
        super(DEFAULT_SKELETON_URL, TAG_NAME);
        mFlow = DEFAULT_FLOW;
        mUsingFlow = true;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFlow() {
        return mFlow;
    }

    /**
     * The flow is copied into the flow layout's orientation only when that layout is created, so a
     * later change does not reorient it.
     */
    public void setFlow(String flow) {
        mFlow = flow;
    }

    public boolean isUsingFlow() {
        return mUsingFlow;
    }

    public void setUsingFlow(boolean usingFlow) {
        mUsingFlow = usingFlow;
    }

    public String getWidth() {
        return mWidth;
    }

    public void setWidth(String width) {
        mWidth = width;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PresentationContext getPresentationContext() {
        return new PlaceholderPresentationContext(this);
    }

    public DiscContext getDiscContext() {
        DiscContext discContext = super.getDiscContext();
        // The cast relies on getPresentationContext, which builds a
        // PlaceholderPresentationContext.
        PlaceholderPresentationContext presContext = (PlaceholderPresentationContext) getCachedPresentationContext();
        discContext.addProperty("flow", presContext.getFlow());
        discContext.addProperty("implicit", Boolean.valueOf(presContext.isImplicitPlaceholder()));
        discContext.addProperty("title", presContext.getTitle());
        discContext.addProperty("usingFlow", Boolean.valueOf(presContext.isUsingFlow()));
        discContext.addProperty("width", presContext.getWidth());
        // This is the position among the parent's children, or -1 when the parent does not hold
        // this object.
        discContext.addNonNullProperty("location", getPlaceholderIndex());
        // Only non-implicit placeholders ask the container services about locking; implicit ones
        // always report unlocked.
        if(!presContext.isImplicitPlaceholder()){
            discContext.addNonNullProperty("locked",
                    ContainerServicesFactory.getContainerServices().getNetUIxServices().isPlaceholderLocked(this));
        } else {
            discContext.addNonNullProperty("locked", false);
        }

        return discContext;
    }

    protected void init() {
        super.init();
        // Call getFlowLayout so the flow layout
        // is created even if children are not added.
        if ( mUsingFlow ){
            // The flow layout must exist before setChildWindowIndexes, which iterates its
            // children.
            getFlowLayout();
        }
        setChildWindowIndexes();
    }
    
    protected void postPreRender() {
        super.postPreRender();
        if (!mUsingFlow) {
            return;
        }

        // Each implicit placeholder is hidden first and shown again once any one of its children
        // is visible.
        List<Placeholder> visiblePlaceholders = new ArrayList<Placeholder>();
        for (int i=0; i < getFlowLayout().getChildCount(); i++){
            Placeholder ph = (Placeholder) getFlowLayout().getChild(i);
            ph.setVisible(false);
            Iterator it = ph.getChildren();
            while(it.hasNext()){
                if(((UIControl)it.next()).isVisible()){
                    visiblePlaceholders.add(ph);
                    ph.setVisible(true);
                    break;
                }
            }
        }
    
        // getChild(0) is present because getFlowLayout always creates one implicit placeholder.
        // When nothing is visible, that placeholder stays shown at full width.
        if (visiblePlaceholders.size() == 0){
            getFlowLayout().getChild(0).setVisible(true);
            ((Placeholder)getFlowLayout().getChild(0)).setWidth("100%");
        } else if (getFlowLayout().getOrientation().equals(FLOW_HORIZONTAL)) {
            // With 3 visible columns the width is 33.333…, which "#.##" formats as "33.33%"; with
            // 2 it is "50%". Locale.US keeps the decimal separator a dot.
            double colWidth = ((double) 100) / ((double) visiblePlaceholders.size());
            DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            String colWidthString = formatter.format(colWidth) + "%";
            for (Placeholder placeholder : visiblePlaceholders){
                placeholder.setWidth(colWidthString);
            }
        } else {
            // Any orientation other than horizontal gives each visible placeholder full width.
            for (Placeholder placeholder : visiblePlaceholders){
                placeholder.setWidth("100%");
            }
        }
        
    }

    public void addChild(UIControl child) {
        if (mUsingFlow) {
            // An implicit placeholder only receives children here, so each one holds at most one
            // child.
            if (getFlowLayout().getChild(0).getChildCount() == 0) {
                // Reuse the initial empty implicit placeholder
                getFlowLayout().getChild(0).addChild(child);
            } else {
                // The new placeholder has usingFlow set false, so its own addChild goes straight
                // to the superclass.
                Placeholder ph = new Placeholder();
                ph.setUsingFlow(false);
                ph.setImplicitPlaceholder(true);
                getFlowLayout().addChild(ph);
                ph.addChild(child);
            }
        } else {
            super.addChild(child);
        }
    }

    private FlowLayout getFlowLayout() {
        if (flowLayout == null) {
            flowLayout = new FlowLayout();
            // Inherit the current flow as the orientation
            flowLayout.setOrientation(this.getFlow());
            flowLayout.setImplicitFlow(true);
            // This uses super.addChild so that the flow layout attaches to this control rather
            // than re-entering this class's addChild.
            super.addChild(flowLayout);
            
            Placeholder ph = new Placeholder();
            ph.setUsingFlow(false);
            ph.setImplicitPlaceholder(true);
            // This is the initial empty placeholder that addChild reuses for the first child.
            flowLayout.addChild(ph);
        }
        return flowLayout;
    }

    public short getPlaceholderIndex(){
        UIControl parent = getParent();
        // The parent's children are matched by identity.
        for ( short i = 0; i < parent.getChildCount(); i++ ){
            UIControl child = parent.getChild(i);
            if (child == this){
                return i;
            }
        }
        return -1;
    }

    public String getPlaceholderDefinitionId() {
        return placeholderDefinitionId;
    }

    public void setPlaceholderDefinitionId(String placeholderDefinitionId) {
        this.placeholderDefinitionId = placeholderDefinitionId;
    }


    public void setImplicitPlaceholder(boolean implicitPlaceholder) {
        this.implicitPlaceholder = implicitPlaceholder;
    }
    
    private void setChildWindowIndexes() {
        // Implicit placeholders assign no indexes; the placeholder owning the flow layout numbers
        // their windows.
        if (!implicitPlaceholder) {
            if (mUsingFlow) {
                Iterator implicitPlaceholderIterator = getFlowLayout().getChildren();
                while(implicitPlaceholderIterator.hasNext()){
                    Placeholder implicitPlaceholder = (Placeholder) implicitPlaceholderIterator.next();
                    // Only the first child of each implicit placeholder is indexed, which is the
                    // single child addChild puts there.
                    setWindowIndex(implicitPlaceholder.getChild(0));
                }
            } else { 
                Iterator children = getChildren();
                while(children.hasNext()){
                    setWindowIndex(children.next());
                }
            }
        }
    }
    
    /**
     * A Window takes the next number. For a Theme, the number goes to its first child only if that
     * child is a Window. Anything else is skipped and does not use up a number.
     */
    private void setWindowIndex(Object obj) {

        if (obj instanceof Window) {
            ((Window)obj).setWindowIndex(windowCount++);
        } else if (obj instanceof Theme) {
            UIControl themeChild = ((Theme)obj).getChild(0);
            if (themeChild != null && themeChild instanceof Window){
                ((Window)themeChild).setWindowIndex(windowCount++);
            }
        }
    }


}
