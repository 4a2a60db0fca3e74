package com.bea.wsrp.consumer.markup;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * This reader rewrites the content from the core reader and stores it into a buffer. This buffer
 * can then be read from later using this reader's <code>read</code> method.
 * 
 * Abstract reader that caches any data which has been rewritten. Other pieces of data are passed
 * through untouched. Subclasses must implement the rewriteContent() method to modify the
 * content and write it to the 'StringBuilder'.
 * 
 */
public abstract class RewritingReader extends Reader
{
    protected static final int DEFAULT_BUFFER_SIZE = 1024;

    protected final Reader inReader;

    /**
     * Holds rewritten output not yet read, and writerLoc is the read position in it. The buffer is
     * emptied once it has been fully read.
     */
    private final StringBuilder writer = new StringBuilder(DEFAULT_BUFFER_SIZE);

    private int writerLoc = 0;

    /**
     * Set by any append. read uses it to tell a chunk that produced output from end of input,
     * where rewriteContent appended nothing.
     */
    private boolean written = false;

    public RewritingReader(Reader reader)
    {
        this.inReader = reader;
    }

    /**
     * Directly write the rewritten content to a writer.
     * 
     * @param writer the writer to modify
     * @throws java.io.IOException if an IO exception occurs
     */
    public void writeToWriter(Writer writer) throws IOException
    {
        int c;
        // Copies one character at a time until end of input, then closes this reader. The target
        // writer is left open and unflushed.
        while ((c = this.read()) != -1)
        {
            writer.write(c);
        }
        close();
    }

    /**
     * Directly write the rewritten content to an output stream, using the platform default
     * character encoding.
     * 
     * @param outputStream the stream to write to
     * @throws java.io.IOException if an IO exception occurs
     */
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        // Uses the platform default charset, not the markup encoding. Closing the BufferedWriter
        // flushes it and also closes outputStream.
        Writer writer = new BufferedWriter(new OutputStreamWriter(outputStream));
        writeToWriter(writer);
        writer.close();
    }

    /**
     * Return the rewritten data as a string.
     * 
     * @return the rewritten data
     * @throws java.io.IOException if an IO exception occurs
     */
    public String getAsString() throws IOException
    {
        StringWriter stringWriter = new StringWriter(DEFAULT_BUFFER_SIZE);
        writeToWriter(stringWriter);
        stringWriter.close();
        return stringWriter.toString();
    }

    /**
     * Used to compare two char arrays. Any characters in front of the start value will be ignored
     * when comparing.
     * 
     * @param key the search key
     * @param buffer the data to search for the key in
     * @param start the start position in the buffer
     * @return true if they match false otherwise
     * @throws ArrayIndexOutOfBoundsException if there the start position is too long for either
     *            array
     */
    protected static boolean equals(char[] key, char[] buffer, int start) throws ArrayIndexOutOfBoundsException
    {
        // Arrays of different length never match, even if they agree from start on. Only positions
        // from start upwards are compared.
        if (key.length != buffer.length)
        {
            return false;
        }

        for (int i = start; i < key.length; i++)
        {
            if (key[i] != buffer[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Used to complete a 'shift' left on a character array.
     * 
     * @param buffer the buffer
     * @param num the amount to shift by
     * @throws ArrayIndexOutOfBoundsException if the value for num is too large
     */
    protected static void shiftLeft(char[] buffer, int num) throws ArrayIndexOutOfBoundsException
    {
        // The last num slots keep their old values, so callers must treat them as free. A num at
        // or past the array length copies nothing.
        for (int i = num; i < buffer.length; i++)
        {
            buffer[i - num] = buffer[i];
        }
    }

    /**
     * Finds the index of the first time data matches key. This searches the buffer for the full key
     * but will match the buffer to key even if there are not enough characters in the buffer for
     * key. It finds the first case where part of the buffer matches the key but does not have to
     * match the entire key.
     * 
     * @param buffer the buffer to search
     * @param key the sub string to search for
     * @return returns the start position of the first match for the buffer. Returns -1 if no match
     *         is found.
     */
    protected static int partialIndexOf(char[] buffer, char[] key)
    {
        // A key that runs off the end of the buffer still counts as a match, so a trailing prefix
        // is reported. For example, buffer "ab<fo" with key "<form" returns 2. An empty buffer
        // gives -1, and an empty key gives 0 for any non-empty buffer.
        for (int i = 0; i < buffer.length; i++)
        {
            boolean match = true;
            for (int k = 0; k < key.length; k++)
            {
                if ((i + k >= buffer.length))
                {
                    match = true;
                    break;
                }

                if (buffer[i + k] != key[k])
                {
                    match = false;
                    break;
                }
            }

            if (match)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * @see java.io.Reader#read(char[], int, int)
     */
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        written = false;
        // Keeps asking for more content while nothing is left to read. It stops when a
        // rewriteContent call appends nothing, which marks the end of input.
        while (writer.length() <= writerLoc)
        {
            written = false;
            rewriteContent();
            if (!written)
            {
                break;
            }
        }

        int writerLen = writer.length();
        // Still nothing is buffered after rewriting, so this is the end of the stream.
        if (writerLen <= writerLoc)
        {
            return -1;
        }

        int cpLen = Math.min(len, writerLen - writerLoc);
        writer.getChars(writerLoc, writerLoc + cpLen, cbuf, off);
        writerLoc += cpLen;
        // Once everything buffered has been handed out, the buffer is reset so it does not grow
        // with the whole document.
        if (writerLoc == writerLen)
        {
            writerLoc = 0;
            writer.setLength(0);
        }

        return cpLen;
    }

    /**
     * Closes the reader
     * 
     * @throws java.io.IOException if an IO occurs.
     */
    public void close() throws IOException
    {
        // do nothing
    }

    /**
     * Rewrite the next chunk of content in the underlying stream write the modified content to the
     * buffer. If <code>append</code> is never invoked then this marks the end of the stream.
     * 
     * @throws java.io.IOException if an IO occurs.
     */
    protected abstract void rewriteContent() throws IOException;

    /**
     * Adds the given character to the ouput buffer.
     */
    protected void append(char c)
    {
        written = true;
        writer.append(c);
    }

    /**
     * Adds the given chars to the ouput buffer.
     */
    protected void append(CharSequence chars)
    {
        written = true;
        writer.append(chars);
    }

    /**
     * Adds the given chars to the ouput buffer.
     */
    protected void append(char[] chars)
    {
        written = true;
        writer.append(chars);
    }

    /**
     * Adds a portion of the given characters to the output buffer.
     */
    protected void append(char[] chars, int start, int count)
    {
        written = true;
        writer.append(chars, start, count);
    }

    /**
     * @return the content of the output buffer
     */
    public String toString()
    {
        return "Buffer: " + writer.toString();
    }
}
