package com.bea.netuix.client.classifier;

import javax.servlet.http.HttpServletRequest;

/**
 * Sorts requests into client classifications (for example "mobile") by the requesting client.
 * The classification picks skeleton and skin specialisations and content-type overrides.
 */
public interface ClientClassifier {

    /**
     * Returns the name of the classification the request's client falls in, or "default" when
     * none applies.
     */
    String getClientClassification(HttpServletRequest req);

    /**
     * Returns true when some classification applies to the request's client.
     */
    boolean isRecognized(HttpServletRequest req);

    /**
     * Returns true when the rules of the named classification apply to the request's client,
     * whether or not it is the first classification that applies.
     */
    boolean isClassificationMatched(HttpServletRequest req, String classificationName);
}
