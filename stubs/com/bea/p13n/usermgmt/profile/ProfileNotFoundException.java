/*
 * Stand-in for the personalization layer's profile lookup failure, which no registry serves.
 */
package com.bea.p13n.usermgmt.profile;

/**
 * No profile can be had for the user named.
 */
public class ProfileNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProfileNotFoundException(String message) {
        super(message);
    }
}
