package com.bea.wsrp.model.markup;

/**
 * A getRenderDependencies call as interceptors see it; it carries what getMarkup carries.
 */
public interface IGetRenderDependenciesRequestContext extends IGetMarkupRequestContext {
}
