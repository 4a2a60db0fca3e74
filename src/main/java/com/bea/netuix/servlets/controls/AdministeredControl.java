package com.bea.netuix.servlets.controls;

/**
 * Abstract implementation of a customizable control, augmenting
 * PresentationControl with properties required for reconstitution
 * and administration purposes.
 */
public abstract class AdministeredControl extends PresentationControl
        implements AdministerableControl
{
    /**
     * The first three fields back the AdministerableControl methods. definitionLabel is extra and
     * not part of that interface.
     */
    private String definitionId;
    private String markupType;
    private String markupName;
    private String definitionLabel;
    
    /**
     * Constructs an AdminsteredControl using the given skeletonUri as the
     * markup for this administered control.
     *
     * @param   skeletonUri    value for setSkeletonUri()
     */
    public AdministeredControl(String skeletonUri)
    {
        super(skeletonUri);
    }

    /**
     * Constructs an AdminsteredControl using the given skeletonUri as the
     * markup and the tagName as a custom representation of the type of
     * administered control.
     *
     * @param   skeletonUri    value for setSkeletonUri()
     * @param   tagName        a custom representation of the type of
     *                         control
     */
    public AdministeredControl(String skeletonUri, String tagName)
    {
        super(skeletonUri, tagName);
    }

    /**
     * Returns the unique identifier that can be used to reconstitute this
     * customizable control
     */
    public String getDefinitionId()
    {
        // May be null until setDefinitionId is called. No default is assigned.
        return definitionId;
    }

    /**
     * Sets the unique identifer used to reconstitute this customizable control
     */
    public void setDefinitionId(String id)
    {
        // Stored as given; null and duplicate identifiers are not checked here.
        this.definitionId = id;
    }

    /**
     * Returns the meta-data that defines this type of markup used by the
     * declarative control.
     */
    public String getMarkupType()
    {
        return markupType;
    }

    /**
     * Sets the meta-data that defines this type of markup used by the
     * declarative control.
     */
    public void setMarkupType(String type)
    {
        this.markupType = type;
    }

    /**
     * Returns the name of the markup used by this administerable control
     */
    public String getMarkupName()
    {
        return markupName;
    }

    /**
     * Sets the name of the markup used by this administerable control
     */
    public void setMarkupName(String markupName)
    {
        this.markupName = markupName;
    }

    /**
     * Gets the user-friendly label or title for this administered control
     * @return the label for the control
     */
    public String getDefinitionLabel()
    {
        // Independent of definitionId; either one may be set without the other.
        return definitionLabel;
    }

    /**
     * Sets the user-friendly label or title for this administered control
     * @param label the label for the control
     */
    public void setDefinitionLabel(String label)
    {
        this.definitionLabel = label;
    }
}
