package com.bea.netuix.servlets.controls.application;

import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.PresentationContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The ThemePresentationContext represents the properties of the {@link
 * Theme} which are exposed to applications.
 */
public class ThemePresentationContext extends PresentationContext {

    // This field contains the classname as the key to the context.
    protected static final String CLASS_NAME =
        ThemePresentationContext.class.getName();

    /**
     * Standard constructor
     * @param shell The {@link Theme}
     */
    public ThemePresentationContext(Theme shell) {
        // The control is always a Theme, so the casts in the getters below hold.
        super(shell);
    }

    /**
     * Returns the name of the theme.
     */
    public String getName() {
        return ((Theme)getControl()).getName();
    }

    /**
     * Check if the alternate skeleton is being used.
     * @return true if the alternate skeleton is used
     */
    public boolean isUsingAltSkeleton() {
        // Delegates to the theme, so the effective value is returned: false when the theme
        // resolves to the primary theme's skeleton path.
        return ((Theme)getControl()).isUsingAltSkeleton();
    }

    /**
     * Check if the alternate skin is being used.
     * @return true if the alternate skin is used
     */
    public boolean isUsingAltSkin() {
        return ((Theme)getControl()).isUsingAltSkin();
    }
    
    /**
     * Returns the path to where the skeletons for this
     * particular theme are located.
     */
    public String getThemeSkeletonPath() {
        return ((Theme)getControl()).getThemeSkeletonPath();
    }
    
    /**
     * Returns the path to where the skins for this
     * particular theme are located.
     */
    public String getThemeSkinPath() {
        return ((Theme)getControl()).getThemeSkinPath();
    }

    /**
     * Return the skeleton ChromosomeName property.
     * @return the skeleton chromosome name
     */
    public String getSkeletonChromosome() {
        return ((Theme)getControl()).getSkeletonChromosome();
    }

    /**
     * Return the skin ChromosomeName property.
     * @return the skin chromosome name
     */
    public String getSkinChromosome() {
        return ((Theme)getControl()).getSkinChromosome();
    }
    
    /**
     * Returns the ThemePresentationContext of the request.
     * @param request
     * @return ThemePresentationContext
     */
    public static ThemePresentationContext getThemePresentationContext(
        HttpServletRequest request) {
            
        // Looks up by the same key that getContextKey returns, so it finds the context stored
        // under this class name.
        ControlContext controlContext =
            ControlContext.getContextFromRequest(CLASS_NAME, request);
        return (ThemePresentationContext) controlContext;
        
    }

    /**
     * Grab the definition id from the context.
     * @return definitionId
     */
    public String getDefinitionId() {
       
        return ((Theme)getControl()).getDefinitionId();
    }
    
    /**
     * Contexts of this class are stored in the request under the class name.
     */
    protected String getContextKey() {
        return CLASS_NAME;
    }
}
