/*
 * Exposes the classifications file name and returns the classifier held by ClientClassifierImpl,
 * which is null until its reset has run.
 */
package com.bea.netuix.client;

import com.bea.netuix.client.classifier.ClientClassifier;

public class ClientClassifierFactory {
    public static final String FILE_NAME = "client-classifications.xml";

    /** Returns a ClientClassifier singleton */
    public static ClientClassifier getClientClassifier() {
        return ClientClassifierImpl.getInstance();
    }
}
