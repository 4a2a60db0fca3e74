/*
 * Deprecated empty subclass that only inherits ModuleConfigLocator's behavior.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.struts.adapter.util.ModuleConfigLocator;

@Deprecated
public class StrutsContentModuleConfigLocator extends ModuleConfigLocator {
}
