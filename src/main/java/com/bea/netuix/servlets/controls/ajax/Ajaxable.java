package com.bea.netuix.servlets.controls.ajax;

/**
 * Implemented by all <code>WebControls</code> which support Ajax.
 */
public interface Ajaxable {

  /**
   * Describes the state of the Ajaxable object.
   */
  public static enum RunUntil {

    /**
     * Continue to suspend the current object through the RENDER phase
     */
    RUN_UNTIL_PRERENDER,

    /**
     * Process through the render phase so child objects can be rendered
     */
    RUN_UNTIL_RENDER,

    /**
     * Process until complete, the object and child object will not be suspended,
     * rendered immediately
     */
    RUN_UNTIL_COMPLETE;
  }

  /**
   * Returns the status of the object from the PRE_RENDER to the RENDER phase.
   * @return the <code>RunUntil</code> state of this Ajaxable.
   */
  RunUntil getRunUntil();

  /**
   * Sets the status, determining what run state the Ajaxable should be in during Ajax mode.
   * @param b <code>RunUntil</code> what to set the
   * <code>Ajaxable</code> runUntil state to.
   */
  void setRunUntil(RunUntil b);

  /**
   * Describing how the containers (Pages and Books) will process the portlets contained
   * within them.
   * @param b the RunUntil state which the containers should use when iterating through
   * the <code>PresentationControls</code> contained in the them.
   */
  void setRunParentUntil(RunUntil b);

  /**
   * Describing how the containers (Pages and Books) will process their children.
   * @param b the RunUntil state which the containers should use when iterating through
   * the <code>PresentationControls</code> contained in the them.
   */
  void setRunChildrenUntil(RunUntil b);
}
