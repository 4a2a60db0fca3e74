/*
 * Collects everything written to this servlet stream in a memory buffer, from which the bytes can
 * be copied out, written to another stream or decoded to text. Writes never block: isReady is
 * always true and asynchronous write listeners are refused. The buffer can be seeded with existing
 * bytes, and reset empties it while printing a marker to the ajax debug channel.
 */
package com.bea.netuix.nf.container.jsp;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.p13n.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * A concrete subclass of ServletOutputStream to support container use cases.
 */
public final class ServletOutputStreamImpl extends ServletOutputStream {
   private final ByteArrayOutputStream buf;
   private static final Debug ajaxDebug = Debug.getInstance("ajax");

   public ServletOutputStreamImpl() {
      this.buf = new ByteArrayOutputStream();
   }

   /**
    * Uses the given bytes as the initial buffer contents.
    */
   public ServletOutputStreamImpl(byte[] buffer) {
      // Writes append after the given bytes, since the internal count starts at the array's
      // length.
      this.buf = new InternalByteArrayOutputStream(buffer);
   }

   public byte[] toByteArray() {
      return this.buf.toByteArray();
   }

   public void write(int b) {
      buf.write(b);
   }

   public void write(byte[] b, int off, int len) {
      buf.write(b, off, len);
   }

   public boolean isReady() {
      return true;
   }

   public void setWriteListener(WriteListener writeListener) {
      // Only plain blocking use is supported, so registering a listener always fails.
      throw new IllegalStateException("not an asynchronous request");
   }

   public void writeTo(OutputStream out) throws IOException {
      buf.writeTo(out);
   }

   public void reset() {
      ajaxDebug.out("------------------------------------------------------------");
      ajaxDebug.out("RESET");
      ajaxDebug.out("------------------------------------------------------------");
      buf.reset();
   }

   public String toString(String encoding) {
      String returnValue = null;
      try {
         returnValue = buf.toString(encoding);
      } catch (UnsupportedEncodingException e) {
         NetUIxLoggerFactory.getLogger().unsupportedEncodingException(encoding);
         // After logging, the bytes are decoded with the platform default charset instead.
         returnValue = buf.toString();
      }
      return returnValue;
   }

   private static class InternalByteArrayOutputStream extends ByteArrayOutputStream {
      InternalByteArrayOutputStream() {
         super();
      }

      InternalByteArrayOutputStream(byte[] buffer) {
         // A null buffer becomes the shared empty array; setting count to the full length marks
         // every given byte as already written, so toByteArray returns them even before any write.
         buf = (buffer == null ? ServletOutputStreamImpl.bytes0 : buffer);
         count = buf.length;
      }
   }

   static final byte[] bytes0 = new byte[0];
}
