package com.bea.wsrp.bind;

import com.bea.wsrp.model.IMutableRegistrationContext;
import com.bea.wsrp.model.markup.IUserContext;

/**
 * A request that carries the consumer's registration and the end user's context.
 */
public interface IRegistrationUserContextHolder {
    /**
     * Never null; its values are written only once set.
     */
    IMutableRegistrationContext getRegistrationContext();

    /**
     * Never null; its values are written only once set.
     */
    IUserContext getUserContext();
}
