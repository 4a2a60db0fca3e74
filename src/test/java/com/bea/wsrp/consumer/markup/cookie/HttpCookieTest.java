/*
 * Checks that HttpCookie.parse reads a producer's cookie header against the URL it came from, and
 * that isAllowedToSend decides which later URLs the cookie goes back to.
 */
package com.bea.wsrp.consumer.markup.cookie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * Cookies a producer sets, and where the consumer sends them back.
 */
class HttpCookieTest {

    @Test
    void cookieWithoutDomainGoesBackToItsHostOnly() throws Exception {
        HttpCookie cookie = HttpCookie.parse(new URL("http://example.com/producer"), "JSESSIONID=abc; Path=/");
        assertTrue(cookie.isAllowedToSend(new URL("http://example.com/producer/markup")));
        // With no Domain attribute the host must match exactly, so "notexample.com" is refused
        // even though it ends in "example.com".
        assertFalse(cookie.isAllowedToSend(new URL("http://notexample.com/producer/markup")));
    }

    @Test
    void quotedVersionIsRead() throws Exception {
        HttpCookie cookie = HttpCookie.parse(new URL("http://example.com/producer"), "a=b; Version=\"1\"; Path=\"/\"");
        // The quotes around the Version value are removed.
        assertEquals("1", cookie.getVersion());
    }
}
