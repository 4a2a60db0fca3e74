package com.bea.wsrp.model;

/**
 * What a producer tells about itself. The consumer reads the cookie protocol from its producer
 * registry rather than from the producer.
 */
public interface IServiceDescription {
    /**
     * Whether the producer needs initCookie before the other markup calls, and for whom the
     * cookies it returns hold: none (no initCookie), perUser (one set per user and portlet
     * instance) or perGroup (one set per user and portlet group).
     */
    enum CookieProtocol {
        /**
         * The constant names are spelled as the protocol values, so name() gives the value as
         * written.
         */
        none, perUser, perGroup
    }
}
