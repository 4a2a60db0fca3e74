package com.bea.wsrp.consumer.markup;

import com.bea.p13n.util.debug.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/** 
 * This reader class extends the RewritingReader to support rewriting the
 * WSRP 'wsrp_rewrite?' and 'wsrp_rewrite_' tags. These tags should be
 * written into producer-provided markup in order to let the markup 
 * communicate "meta information" to the consuming application.
 * 
 * See the WSRP specification for more information. 
 */
public class WsrpRewritingReader extends RewritingReader {
    private static final Debug DEBUG = Debug.getInstance(WsrpRewritingReader.class);

    // WSRP-specific strings scanned for and replaced in the stream

    private static final String WSRP_REWRITE = "wsrp_rewrite";
    private static final char[] WSRP_REWRITE_CHARS = WSRP_REWRITE.toCharArray();
    private static final int WSRP_REWRITE_LEN = WSRP_REWRITE.length();
    /**
     * "wsrp_rewrite" has 12 chars and one more char tells the tags apart. So 13 holds exactly
     * "wsrp_rewrite?", "wsrp_rewrite_" or "/wsrp_rewrite".
     */
    public static final int TAG_LEN = WSRP_REWRITE_LEN+1;
    
    public static final String URL_REWRITE_START = "wsrp_rewrite?";
    private static final char[] URL_REWRITE_START_CHARS = URL_REWRITE_START.toCharArray();
    
    public static final String URL_REWRITE_END = "/wsrp_rewrite";
    private static final char[] URL_REWRITE_END_CHARS = URL_REWRITE_END.toCharArray();    
    
    public static final String NAMESPACE_REWRITE = "wsrp_rewrite_";
    private static final char[] NAMESPACE_REWRITE_CHARS = NAMESPACE_REWRITE.toCharArray();

    final PatternRewriter rewriter;

    /**
     * Shared by rewriteContent and writeUrlContents; holds exactly one tag's worth of input.
     */
    final char[] buffer = new char[TAG_LEN];

    /**
     * Creates a reader that returns the markup read from the given reader
     * with its WSRP tags rewritten by the given PatternRewriter.
     * <p>
     * This reader will consume the input stream and return the output. If
     * necessary, wrap this reader with a BufferedReader.
     */
    public WsrpRewritingReader(Reader r,
            PatternRewriter rewriter) 
            throws IOException {
    	super(r);

    	this.rewriter = rewriter; 
    }

    
    public WsrpRewritingReader(String content,
            PatternRewriter rewriter) 
            throws IOException {
    	this(new StringReader(content), rewriter);
    }

    
    public WsrpRewritingReader(InputStream input,
            String charset,
            PatternRewriter rewriter) 
            throws IOException {
    	this(new BufferedReader(new InputStreamReader(input, charset)), rewriter);
    }

    
    public WsrpRewritingReader(byte[] content,
            String charset,
            PatternRewriter rewriter) 
            throws IOException {
        this(new ByteArrayInputStream(content), charset, rewriter);
    }

    
    /**
     * inner method to gobble the input and convert between WSRP format
     * and local format for addresses and namespaces.
     * @throws IllegalArgumentException
     */
    protected void rewriteContent() throws IOException
    {
        // start with an empty buffer so the first read fills it entirely
        int partialLoc = buffer.length;
        
        // partialLoc is the number of free chars at the end of the buffer; the chars before them
        // are kept. Example: partialLoc 5 keeps chars 0..7 and reads 5 into 8..12. A value of -1
        // ends this call.
        while (partialLoc != -1) {
            int start = buffer.length - partialLoc;
            int readLen = buffer.length - start;
            // Reads until readLen chars arrive; a shorter result means end of input.
            int numRead = readFully(buffer, start, readLen);
                
            if (numRead != readLen) {
                // reached EOF without perfect match
            	// (note... it could have been a trailing partial match
            	// but we won't consider this case as an "error")
                int writeLen = (numRead == -1) ? start : (start+numRead);
                
                // On -1 only the kept chars remain; otherwise the chars just read follow them.
                if (writeLen > 0) {
                    append(buffer, 0, writeLen);
                }
                // The stream is closed and partialLoc -1 ends the loop.
                close();
                partialLoc = -1;
                break;
            }
            
            /*
             * Look for the tag we're looking to rewrite
             */
            partialLoc = partialIndexOf(buffer, WSRP_REWRITE_CHARS);
            
            if (partialLoc == 0) {
                /*
                 * The buffer starts with "wsrp_rewrite"; the character after it
                 * tells which tag this is. Any other character means no tag, so
                 * the buffer is written out unchanged.
                 */
            	if (equals(NAMESPACE_REWRITE_CHARS, buffer, WSRP_REWRITE_LEN)) {
                    // The namespace tag carries no contents, so null is passed.
                    String replacement = rewriter.rewritePattern(NAMESPACE_REWRITE, null);
                    append(replacement);

                    // clear the buffer because we fully committed the write
                	partialLoc = -1;
                	continue;
                } else if (equals(URL_REWRITE_START_CHARS, buffer, WSRP_REWRITE_LEN)) {
                    // Consumes input through "/wsrp_rewrite" and overwrites the buffer; the
                    // opening tag itself is never written.
                    writeUrlContents();
                    partialLoc = -1;
                    continue;
                } else {
                	// "wsrp_rewrite" followed by any other char is written out whole, that char
                	// included.
                	append(buffer);
                    partialLoc = -1;
                	continue;
                }
            } else if (partialLoc == -1) {
            	// If there was no match at all, we'll throw the buffer away and 
            	// grab some more input chars at the beginning of the while loop
                append(buffer);
            	// partialLoc is -1 here, so this call ends after writing one full buffer without
            	// reading again.
            	continue; 
            }
            
            /*
             * At this point, we know we have a partial match so we want to
             * try and read more characters from the input and match in the
             * buffer so we don't have to drop the partial buffer.
             */
            
            // if partialLoc is > 0...
            // then we want to output the portion we know is not a match and 
            // then subtract partialLoc characters from the start of the buffer
            append(buffer, 0, partialLoc);
            shiftLeft(buffer, partialLoc);
        }
    }

    /**
     * Reads until len chars are read or the input ends. Returns the count read,
     * or -1 if the input ended before any char was read.
     */
    private int readFully(char[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = inReader.read(buf, off + total, len - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return (total == 0 && len > 0) ? -1 : total;
    }

    /**
     * inner method to gobble the entire output of the URL contents and
     * delegate to the rewriter to rewrite the url.
     * @throws IOException
     */
    private void writeUrlContents() throws IOException {
        // Collects everything between "wsrp_rewrite?" and "/wsrp_rewrite".
        StringBuilder contentBuffer = new StringBuilder(1024);
        
        boolean found = false;
        // start with an empty buffer so the first read fills it entirely
        int partialLoc = buffer.length;
        
        // partialLoc starts at the buffer length. This discards the "wsrp_rewrite?" held in the
        // buffer and refills the whole buffer.
        while (!found) {
            int start = buffer.length - partialLoc;
            int len = buffer.length - start;
            int numRead = readFully(buffer, start, len);
                
            if (numRead != len) {
                // reached EOF without perfect match
                int writeLen = (numRead == -1) ? start : (start+numRead);
            
                // No closing tag: the opening tag and all gathered contents are written back
                // unchanged.
                append(URL_REWRITE_START);
                append(contentBuffer);
                if (writeLen > 0) {
                    append(buffer, 0, writeLen);
                }
                close();
                break;
            }
            
            /*
             * Look for the tag we're looking to rewrite
             */
            partialLoc = partialIndexOf(buffer, URL_REWRITE_END_CHARS);
            if (partialLoc == 0) {
                found = true;
                
                // A separate reader rewrites the contents first, so namespace tags inside a URL
                // are resolved before the rewriter sees it.
                WsrpRewritingReader urlContentRewriter = new WsrpRewritingReader(contentBuffer.toString(), this.rewriter);
                String urlContent = urlContentRewriter.getAsString();
                String replacement = rewriter.rewritePattern(URL_REWRITE_START, urlContent);
                append(replacement);
            } else if (partialLoc == -1) {
                contentBuffer.append(buffer);
                // The whole buffer went to the contents, so the next pass refills it entirely.
                partialLoc = (int) buffer.length;   
            } else {
                // Chars before a possible closing tag go to the contents; the rest are kept for
                // the next read.
                contentBuffer.append(buffer, 0, partialLoc);
                shiftLeft(buffer, partialLoc);
            }
		}		
	}
    
}
