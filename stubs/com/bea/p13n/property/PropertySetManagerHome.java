/*
 * Stand-in for the home interface of the personalization layer's property set manager EJB,
 * which no registry serves. PropertySetManagerHomeFactory binds one in JNDI.
 */
package com.bea.p13n.property;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

/**
 * Creates property set managers.
 */
public interface PropertySetManagerHome {
    PropertySetManager create() throws CreateException, RemoteException;
}
