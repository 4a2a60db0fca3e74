package com.bea.wsrp.model.markup;

/**
 * A handleEvents answer as interceptors see it; it carries what a blocking interaction answer
 * carries.
 */
public interface IHandleEventsResponseContext extends IBlockingInteractionResponseContext {
}
