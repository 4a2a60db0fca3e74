package com.bea.wsrp.consumer.markup;

/**
 * Rewrites patterns found by a RewritingReader.
 */
public interface PatternRewriter
{
    /**
     * Receives the pattern with the provided buffered content. The pattern matches the
     * given pattern except that the pattern may match the end of the buffer content. The
     * buffered content contains all non-pattern characters scanned so far.
     * 
     * If the input pattern needs additional characters to complete then an
     * IllegalArgumentException should be thrown.
     * 
     * The RewritingReader writes all buffered content then calls this method. Any returned
     * result here will be appended to the end of the buffered content and then re-parsed on the
     * next read invocation.
     */
    public String rewritePattern(String buffer, String pattern)
            throws IllegalArgumentException;
}
