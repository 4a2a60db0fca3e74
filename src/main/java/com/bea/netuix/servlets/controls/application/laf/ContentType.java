/*
 * Holds a required base content type and an optional charset. It formats them as a header value
 * such as "text/html; charset=UTF-8", cached until the charset changes.
 */
package com.bea.netuix.servlets.controls.application.laf;

import java.io.Serializable;

public class ContentType implements Serializable {
   private String baseContentType;
   private String charset;
   private String contentType;

   public ContentType(String baseContentType) {
      this(baseContentType, null);
   }

   public ContentType(String baseContentType, String charset) {
      // A null base type, or one that is only whitespace, is rejected; the charset may be null.
      if (baseContentType == null || baseContentType.trim().length() == 0) {
         throw new IllegalArgumentException("baseContentType");
      } else {
         this.baseContentType = baseContentType;
         this.charset = charset;
      }
   }

   public String getBaseContentType() {
      return this.baseContentType;
   }

   public String getCharset() {
      return this.charset;
   }

   public void setCharset(String charset) {
      this.charset = charset;
      // Clears the cached string so the next toString rebuilds it with the new charset.
      this.contentType = null;
   }

   public boolean baseMatches(RenderableContentType renderableContentType) {
      // Compares, by reference, the value that canonicalValueOf yields for the base type with the
      // given one; the charset plays no part.
      return this.toRenderableContentType() == renderableContentType;
   }

   public RenderableContentType toRenderableContentType() {
      return RenderableContentType.canonicalValueOf(this.baseContentType);
   }

   @Override
   public String toString() {
      // Built lazily; for example, base "text/xml" with a null charset gives just "text/xml".
      if (this.contentType == null) {
         this.contentType = this.baseContentType;
         if (this.charset != null) {
            this.contentType = this.contentType + "; charset=" + this.charset;
         }
      }

      return this.contentType;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof ContentType)) {
         return false;
      } else {
         ContentType contentType = (ContentType)o;
         // Base types are compared case-sensitively, so "text/html" and "TEXT/HTML" differ.
         // Charsets match only when both are null or equal.
         if (!this.baseContentType.equals(contentType.baseContentType)) {
            return false;
         } else {
            if (this.charset != null) {
               if (!this.charset.equals(contentType.charset)) {
                  return false;
               }
            } else if (contentType.charset != null) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      int result = this.baseContentType.hashCode();
      // Uses the same two fields as equals, with a null charset counted as 0, so equal objects
      // hash alike.
      result = 29 * result + (this.charset != null ? this.charset.hashCode() : 0);
      return result;
   }
}
