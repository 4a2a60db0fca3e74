/*
 * Base for window metadata controls: init, after the superclass init, copies definitionLabel,
 * title, instanceId and markupType from the control's properties, builds uniqueId from the
 * subclass's prefix and label, finds the nearest enclosing MetaPage and turns each Meta child into
 * a Meta object. Subclasses supply the prefix, the label and the live IWindow; the getters only
 * return what init stored.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.servlets.controls.application.Meta;
import com.bea.netuix.servlets.controls.window.IWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class MetaWindow 
    extends MetaUIControl
{
    private final static String DEFINITION_LABEL_ATTRIBUTE = "definitionLabel";
    private final static String INSTANCE_ID_ATTRIBUTE = "instanceId";
    private final static String TITLE_ATTRIBUTE = "title";
    private final static String MARKUP_TYPE_ATTRIBUTE = "markupType";
    
    String definitionLabel;
    String title;
    String instanceId;
    String markupType;
    String uniqueId;
    
    /**
     * Nearest MetaPage ancestor, null when the window has none; set in init.
     */
    MetaPage parentPage=null;
    
    /**
     * Stays null unless at least one child has control class Meta, so callers of getMetas must
     * handle null.
     */
    private List<Meta> metas ;   
    
    protected MetaWindow(Class controlClass) {
        super(controlClass);
    }

    public void init() {
        super.init();
        this.definitionLabel = getPropertyValue(DEFINITION_LABEL_ATTRIBUTE);
        this.title = getPropertyValue(TITLE_ATTRIBUTE);
        this.instanceId = getPropertyValue(INSTANCE_ID_ATTRIBUTE);
        this.markupType = getPropertyValue(MARKUP_TYPE_ATTRIBUTE);
        // Calls the subclass's getUniqueIdPrefix and getLabel during init; uniqueId does not
        // depend on instanceId and is not rebuilt when setInstanceId later changes it.
        this.uniqueId = this.getUniqueIdPrefix() + this.getLabel();
        
        // set the parent page this window is embedded in by traversing
        // up the ancestor tree
        MetaUIControl parent = this.getParent();
        // The loop stops at the first MetaPage found, giving the closest one; with no MetaPage
        // ancestor it walks to the root and parentPage stays null.
        while ( parent != null && this.parentPage == null ) {
            if ( parent instanceof MetaPage) {
                this.parentPage = (MetaPage) parent;
            }
            parent = parent.getParent();
        }
        
        // Example: children [Meta, Meta, layout] yield a list of two Meta objects in child order;
        // only children whose class is exactly Meta count.
        for (int i = 0, size = getChildren().size(); i <size; i++) {
            
            MetaUIControl child  = (MetaUIControl) getChildren().get(i);
            if(child.getControlClass() == Meta.class){
            	if(metas==null){
            		metas=new ArrayList<Meta>(size-1);
            	}
            	Meta meta = new Meta();
            	String childProperty = child.getPropertyValue("content");
            	// Each setter is called only for a non-null property, so an absent attribute
            	// leaves that Meta field untouched.
            	if ( childProperty != null ) {
                    meta.setContent(childProperty);
                }
            	childProperty = child.getPropertyValue("name");
            	if ( childProperty != null ) {
                    meta.setName(childProperty);
                }
            	childProperty = child.getPropertyValue("separator");
            	if ( childProperty != null ) {
                    meta.setSeparator(childProperty);
                }
            	metas.add(meta);            	
            }
        }
    }

    public List<Meta> getMetas(){
    	return this.metas;
    }
    public String getDefinitionLabel(){return definitionLabel;}
    
    public String getTitle(){return title;}
    
    public MetaPage getParentPage() {return this.parentPage;}

    public String getInstanceId() {return instanceId;}

    public void setInstanceId(String instanceId) {this.instanceId = instanceId;}
    
    public String getMarkupType() {return markupType;}
    
    public abstract IWindow getUIControl();

    public String getUniqueId() {return uniqueId;}

    public abstract String getUniqueIdPrefix();

    public abstract String getLabel();
}
