package com.bea.netuix.laf.genes;

import javax.servlet.http.HttpServletRequest;

/**
 * ValueProvider defines behavior for objects that resolve gene
 * values into strings based on a given request.
 */
public interface ValueProvider {
    /**
     * Resolves a gene value.
     *
     * @param geneName the name of the gene
     * @param request the request to take into account
     * @return the resolved gene value or null if a gene value cannot be
     *         found.
     */
    public String getValue(String geneName, HttpServletRequest request);
}
