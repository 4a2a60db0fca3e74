package com.bea.netuix.servlets.controls.application.laf;

/**
 * Interface that helps locate the dependencies for the UIControl that is rendered.
 */
public interface DependenciesLocator {

    /**
     * Returns the unqualified uri to the dependencies to be loaded
     * @return uri to the dependencies
     */
    String getLafDependenciesUri();

    /**
     * Returns the label associated with the definition
     * @return what label from the definition this label is associated with
     */
    String getInstanceLabel();

    /**
     * Returns the label of the definition
     * @return definition label we are associated to
     */
    String getDefinitionLabel();

    /**
     * Returns name of theme we are executing in.
     * @return name of theme
     */
    String getThemeName();

}
