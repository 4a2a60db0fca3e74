/*
 * Captures a servlet's response body in memory instead of sending it. Whichever of getOutputStream
 * or getWriter is called first creates the in-memory stream, the other then refuses to run, and
 * getData later hands back the captured bytes. flushBuffer and setContentLength do nothing, so
 * neither one passes anything to the wrapped response.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class CustomServletResponseImpl extends HttpServletResponseWrapper
{
   private class ServletOutputStreamImpl extends ServletOutputStream
   {
      private ByteArrayOutputStream buf = null;

      public ServletOutputStreamImpl()
      {
         buf = new ByteArrayOutputStream();
      }

      public byte[] toByteArray()
      {
         return buf.toByteArray();
      }

      public void write(int b) throws IOException
      {
         buf.write(b);
      }

      public boolean isReady()
      {
         return true;
      }

      public void setWriteListener(javax.servlet.WriteListener writeListener)
      {
         throw new IllegalStateException("not an asynchronous request");
      }

      /**
       * Decodes the buffer with the named charset, falling back to the platform default charset
       * when that name is not supported.
       */
      public String toString(String encoding)
      {
         String outString = null;
         try
         {
            outString = buf.toString(encoding);
         }
         catch (UnsupportedEncodingException e)
         {
            outString = buf.toString();
         }
         return outString;
      }
   }

   protected HttpServletResponse origResponse = null;
   /**
    * Set only by getWriter; while it is non-null, getOutputStream refuses to run.
    */
   protected PrintWriter writer = null;

   /**
    * Set by whichever of getOutputStream or getWriter runs first, then reused; getData casts it
    * back to ServletOutputStreamImpl.
    */
   protected ServletOutputStream customStream;

   /**
    * Constructs a wrapper with pointer to original HttpServletResponse 
    * object.  All custom behavior is implemented in the ServletOutputStream
    * subclass.
    */
   public CustomServletResponseImpl(HttpServletResponse response)
   {
      super(response);
      origResponse = response;
   }

   public InputStream getData()
   {
      // The PrintWriter and its OutputStreamWriter hold encoded text in their own buffers, so
      // without this flush text written through getWriter could be missing from the result.
      if (writer != null)
      {
         writer.flush();
      }
      if (customStream != null)
      {
         ServletOutputStreamImpl customStreamImpl = (ServletOutputStreamImpl) customStream;
         // toByteArray copies the buffer, so each call returns an independent stream over
         // everything written so far.
         ByteArrayInputStream inputStream = new ByteArrayInputStream(customStreamImpl.toByteArray());
         return inputStream;
      }
      else
      {
         return null;
      }
   }

   public void flushBuffer() throws IOException
   {
      // output is kept in the buffer; nothing is flushed to the wrapped response
   }

   public ServletOutputStream getOutputStream() throws IOException
   {
      // Checked before customStream because getWriter also creates customStream.
      if (writer != null)
      {
         throw new IllegalStateException(
            ConsumerExceptionTextFormatter.getInstance().servletResponseGetWriterAlreadyCalled());
      }
      if (customStream == null)
      {
         customStream = new ServletOutputStreamImpl();
      }
      return customStream;
   }

   public PrintWriter getWriter() throws IOException
   {
      if (writer != null)
      {
         return writer;
      }
      else if (customStream != null)
      {
         throw new IllegalStateException(ConsumerExceptionTextFormatter.getInstance()
            .servletResponseGetOutputStreamAlreadyCalled());
      }
      else
      {
         customStream = new ServletOutputStreamImpl();
         // Text is encoded with the wrapped response's character encoding, so getData returns
         // bytes in that encoding.
         writer = new PrintWriter(new OutputStreamWriter(customStream, origResponse.getCharacterEncoding()));
         return writer;
      }
   }

   public void setContentLength(int length)
   {
      // Do nothing;
   }
}
