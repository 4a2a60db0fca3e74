/*
 * Copies HTML markup to the output and rewrites only opening form tags. For those tags, action and
 * method are moved after the other attributes. When the action URL has a query string and the
 * method is GET or absent, the query is cut from the action and re-emitted after the tag's '>' as
 * hidden input fields, decoded as UTF-8 and escaped. Each rewriteContent call reads from inReader
 * and writes through the inherited append, handling one character of text or one whole tag. HTML
 * comments, and script bodies unless the script tag has src or closes itself, are copied verbatim
 * up to their closing sequence so that markup inside them is not rewritten.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.util.QueryString;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GetFormRewritingReader extends RewritingReader
{
   private static final String SOURCE = "src";

   private static final String SCRIPT = "script";

   private static final String SCRIPT_END = "</" + SCRIPT + '>';

   /**
    * Matched one character at a time against the input to find where a script body ends; the match
    * is case-sensitive.
    */
   private static final char[] SCRIPT_END_CHARS = SCRIPT_END.toCharArray();

   /**
    * Prefix that marks an HTML comment: a tag name is gathered only up to the first whitespace,
    * '>' or '/', so "<!-- x -->" yields the name "!--".
    */
   private static final String COMMENT = "!--";

   private static final String COMMENT_END = "-->";

   private static final char[] COMMENT_END_CHARS = COMMENT_END.toCharArray();

   private static final String METHOD = "method";

   private static final String GET = "GET";

   private static final String FORM = "form";

   private static final String QUESTION_MARK = "?";

   private static final String ACTION = "action";

   private static final char SLASH = '/';

   private static final char QUOT = '"';

   private static final char APOS = '\'';

   private static final char VALUE_SEPERATOR = '=';

   private static final char END_TAG = '>';

   /**
    * Initial capacity only; the builders grow for longer names and values.
    */
   private static final int SMALL_BUFFER_SIZE = 40;

   private static final char BEGIN_TAG = '<';

   // last value read from inReader and its char form
   private int cint;

   /**
    * Shared with readAttrValue, which leaves ch on the character that ended a value (the closing
    * quote, whitespace or '>') so callers can decide whether to echo it or end the tag.
    */
   private char ch;

   /**
    * Create a GetFormRewritingReader over a reader.
    *
    * @param reader input reader.
    */
   public GetFormRewritingReader(Reader reader) throws IOException
   {
      super(reader);
   }

   /**
    * Reads the markup from an in-memory string.
    */
   public GetFormRewritingReader(String input) throws IOException
   {
      this(new StringReader(input));
   }

   /**
    * Handles one unit per call: a single character outside a tag, or one tag starting at '<'
    * together with, for comments and inline scripts, everything up to their closing sequence.
    */
   protected void rewriteContent() throws IOException
   {
      StringBuilder tagName = new StringBuilder(SMALL_BUFFER_SIZE);
      StringBuilder attrName = new StringBuilder(SMALL_BUFFER_SIZE);
      AttrValue attrValue = null;
      cint = inReader.read();
      if (cint != -1)
      {
         ch = (char) cint;
         // Text outside tags is echoed one character at a time; the next call continues with the
         // following character.
         if (ch != BEGIN_TAG)
         {
            append(ch);
            return;
         }

         append(BEGIN_TAG);

         // ch is still '<' here, so this is true and the loop below runs at least once to gather
         // the tag name.
         boolean isTagChar = (!Character.isWhitespace(ch) && ch != END_TAG && ch != SLASH);

         while (isTagChar)
         {
            cint = inReader.read();
            if (cint == -1)
            {
               append(tagName);
               return;
            }

            ch = (char) cint;
            isTagChar = (!Character.isWhitespace(ch) && ch != END_TAG && ch != SLASH);
            if (isTagChar)
            {
               tagName.append(ch);
            }
         }

         // flush on to the output
         append(tagName);
         // write the char that ended the tag name
         append(ch);
         // For "</form>" the first character after '<' is '/', so the name is empty and the
         // closing tag falls through to the generic copy branch below.
         String tagNameStr = tagName.toString();


         // Only an opening form tag with something after its name is rewritten; "<form>" ends with
         // '>' and is copied like any other tag, and the name check ignores case.
         if (tagNameStr.equalsIgnoreCase(FORM) && ch != END_TAG)
         {
            String method = null;
            String action = null;
            // Defaults to "action" but is replaced by the name as written in the markup, so its
            // original casing is kept when the attribute is re-emitted.
            String actionAttrName = ACTION;
            // The action value exactly as found, written back when the query string is not moved
            // into hidden fields.
            String origAction = null;
            // A '/' standing alone between attributes is not echoed where it appears; this flag
            // re-adds it just before the closing '>', so a self-closing form tag stays
            // self-closing.
            boolean slash = false;
            List<String> hiddens = new ArrayList<String>();


            // Consumes the rest of the tag up to '>': other attributes are echoed in place, while
            // action and method are held back and written after them.
            while (ch != END_TAG && cint != -1)
            {
               // read the next char.
               cint = inReader.read();
               if (cint != -1)
               {
                  ch = (char) cint;
                  if (ch == SLASH)
                  {
                     slash = true;
                  }
                  else if (Character.isWhitespace(ch))
                  {
                     // output the whitespace;
                     append(ch);
                  }
                  else if (ch != END_TAG)
                  {
                     // gather the next attribute name.
                     while (!Character.isWhitespace(ch) && ch != VALUE_SEPERATOR && ch != END_TAG)
                     {
                        attrName.append(ch);
                        cint = inReader.read();
                        if (cint == -1)
                        {
                           // End of input in the middle of an attribute name drops the partial
                           // name and returns at once.
                           return;
                        }
                        else
                        {
                           ch = (char) cint;
                        }
                     }
                     // about to read the attrValue
                     if (ch == VALUE_SEPERATOR)
                     {
                        attrValue = readAttrValue();
                     }
                     else
                     {
                        attrValue = null;
                     }
                     String attrNameStr = attrName.toString();
                     // Do special handling of the action and method form directives
                     if (attrNameStr.equalsIgnoreCase(ACTION) && attrValue != null)
                     {
                        actionAttrName = attrNameStr;
                        origAction = attrValue.getValue();
                        // Example: for action="/p?a=x%20y" the text after '?' gives the parameter
                        // a with raw value x%20y, which is decoded to "x y" and turned into a
                        // hidden input named a, and the action becomes "/p".
                        int question = attrValue.getValue().indexOf(QUESTION_MARK);
                        if (question != -1)
                        {

                           QueryString queryString = new QueryString(attrValue.getValue()
                           .substring(question + 1));
                           for (QueryString.Parameter parameter : queryString)
                           {
                              String argName = parameter.getName();
                              // The QueryString does not decoding (unencode) from the URL what it encoded
                              // on the way in....so we must do it explicitly here.
                              argName = URLDecoder.decode(argName, "UTF-8");
                              String argValue = parameter.getValue();
                              argValue = URLDecoder.decode(argValue, "UTF-8");

                              // Names and values are escaped because the hidden input wraps them
                              // in single quotes, and the decoded text may contain quotes, '<' or
                              // '&'.
                              hiddens.add("<input type='hidden' name='" + escapeAttribute(argName) + "' value='"
                                 + escapeAttribute(argValue) + "'/>");
                           }
                           // action stays null when there is no '?', so an action without a query
                           // string is later written back unchanged from origAction.
                           action = attrValue.getValue().substring(0, question);
                        }
                     }
                     else if (attrNameStr.equalsIgnoreCase(METHOD) && attrValue != null)
                     {
                        // Kept as read; writeAttribute re-emits it with double quotes.
                        method = attrValue.getValue();
                     }
                     else
                     {
                        // write any other attribute out unchanged
                        append(attrName);
                        if (attrValue != null)
                        {
                           // The original quote style is reproduced, and an unquoted value is
                           // followed by the whitespace that ended it, so other attributes come
                           // out as they went in.
                           char quoteChar = attrValue.getQuoteChar();
                           append(VALUE_SEPERATOR);
                           if (quoteChar != AttrValue.NO_QUOTE_CHAR)
                           {
                              append(quoteChar);
                           }
                           append(attrValue.getValue());
                           if (quoteChar != AttrValue.NO_QUOTE_CHAR)
                           {
                              append(quoteChar); // this is the trailing quote
                           }
                           else if (Character.isWhitespace(ch))
                           {
                              append(ch);
                           }
                        }
                        else if (Character.isWhitespace(ch))
                        {
                           append(ch);
                        }
                     }
                  }
               }
               // Cleared so the next attribute name starts empty; this also runs after whitespace
               // and '/' characters, when it is already empty.
               attrName.setLength(0);
            }

            if (method != null)
            {
               // Written before the action, and both come after every attribute echoed during the
               // loop.
               writeAttribute(METHOD, method);
            }

            // only write the new action if the method type is "GET".
            // if the action is an attribute output query parameters as hidden
            // fields.
            boolean writeHiddens = action != null && (method == null || method.equalsIgnoreCase(GET));
            // A GET submission replaces the action URL's query string with the form's fields, so
            // the query is carried as hidden inputs instead; for any other method the original
            // action, query included, is written back.
            if (writeHiddens)
            {
               writeAttribute(actionAttrName, action);
            }
            else if (origAction != null)
            {
               writeAttribute(actionAttrName, origAction);
            }

            if (slash)
            {
               append(SLASH); // must add the trailing slash if it was there.
            }
            // ch is normally the '>' that ended the loop; the hidden inputs are appended after it
            // so they sit inside the form element.
            append(ch); // trailing '>'

            // only write the hidden lines if we had an action
            if (writeHiddens)
            {
               for (String hidden : hiddens)
               {
                  append(hidden);
               }
            }

         }
         else // Handle all contents besides <form>
         {

            // copy HTML comments through unchanged up to the closing -->
            if (tagNameStr.startsWith(COMMENT))
            {
               // When the gathered name already ends in "--" beyond the opening "!--", as in
               // "<!---->" (name "!----", length 5), two characters of "-->" count as matched and
               // the current '>' completes the match; the length check stops "!--" alone from
               // counting.
               int test = (tagNameStr.length() >= COMMENT.length() + 2 && tagNameStr.endsWith("--")) ? 2 : 0;
               // ch, already echoed, is checked before anything is read; each further character is
               // echoed as it is read, so the comment passes through unchanged.
               while (test < COMMENT_END_CHARS.length)
               {
                  if (ch == COMMENT_END_CHARS[test])
                  {
                     test++;
                  }
                  else if (ch != COMMENT_END_CHARS[0])
                  {
                     // A '-' never resets the match, so "--->" still ends the comment: after "--"
                     // a third '-' keeps the count at 2 and the '>' then completes it.
                     test = 0;
                  }
                  if (test == COMMENT_END_CHARS.length)
                  {
                     break;
                  }

                  cint = inReader.read();
                  if (cint == -1)
                  {
                     // fail out if this was the end of the file.
                     close();
                     return;
                  }
                  ch = (char) cint;
                  append(ch);
               }

            }
            else if (tagNameStr.equals(SCRIPT))
            {
               // Set for "<script/>" or when a src attribute is present; then no body is scanned,
               // and any following text and "</script>" are handled by later calls as ordinary
               // content. Unlike the form check, the script name must match exactly in lowercase.
               boolean isClosed = false;

               // might be the script ending with handling src="" tags
               if (ch == SLASH)
               {
                  isClosed = true;
                  // Reads the character after the '/', normally '>', and echoes it.
                  cint = inReader.read();
                  if (cint == -1)
                  {
                     close();
                     return;
                  }
                  ch = (char) cint;
                  append(ch); // trailing '>'
               }
               else if (ch != END_TAG)
               {
                  // Attributes of a script tag are parsed only to spot src; each one is echoed
                  // unchanged with its quote style and trailing whitespace.
                  while (ch != END_TAG)
                  {
                     cint = inReader.read();
                     if (cint != -1)
                     {
                        ch = (char) cint;

                        if (ch == SLASH)
                        {
                           // could be the trailing '/>', or the end of a SOURCE attribute value;
                           // write it out
                           append(ch);
                        }
                        else if (Character.isWhitespace(ch))
                        {
                           // output the whitespace;
                           append(ch);
                        }
                        else
                        {
                           if (ch == END_TAG)
                           {
                              break;
                           }
                           else
                           {
                              // gather the next attribute name.
                              while (!Character.isWhitespace(ch) && ch != VALUE_SEPERATOR && ch != END_TAG)
                              {
                                 attrName.append(ch);
                                 cint = inReader.read();
                                 if (cint == -1)
                                 {
                                    // just return as it stands - since we didn't write above we are
                                    // in a safe position...
                                    return;
                                 }
                                 else
                                 {
                                    ch = (char) cint;
                                 }
                              }
                              // about to read the attrValue
                              if (ch == VALUE_SEPERATOR)
                              {
                                 attrValue = readAttrValue();
                              }
                              else
                              {
                                 attrValue = null;
                              }
                              String attrNameStr = attrName.toString();
                              // If the SOURCE (src) attribute is included, then it is closed
                              if (attrNameStr.equalsIgnoreCase(SOURCE))
                              {
                                 // A script with src gets no inline-body scan for "</script>"
                                 // below.
                                 isClosed = true;
                              }
                              // write the attribute out

                              append(attrName);
                              if (attrValue != null)
                              {
                                 append(VALUE_SEPERATOR);
                                 char quoteChar = attrValue.getQuoteChar();
                                 if (quoteChar != AttrValue.NO_QUOTE_CHAR)
                                 {
                                    append(quoteChar);
                                 }
                                 append(attrValue.getValue());
                                 if (quoteChar != AttrValue.NO_QUOTE_CHAR)
                                 {
                                    append(quoteChar); // this is the trailing quote
                                 }
                                 else if (Character.isWhitespace(ch))
                                 {
                                    append(ch);
                                 }
                              }
                              else if (Character.isWhitespace(ch))
                              {
                                 append(ch);
                              }
                           }
                        }
                     }
                     else
                     {
                        close();
                        return;
                     }
                     attrName.setLength(0);
                  }
                  // print the END_TAG character
                  append(ch);
               }

               // The body is copied unchanged up to "</script>" so that markup-like text inside
               // script code, such as a quoted "<form", is not parsed as tags.
               if (!isClosed)
               {
                  // copy the script body through up to the closing </script>
                  int test = 0;
                  while (test < SCRIPT_END_CHARS.length)
                  {
                     if (ch == SCRIPT_END_CHARS[test])
                     {
                        test++;
                     }
                     else
                     {
                        // A mismatching '<' restarts the match at 1 rather than 0, so in
                        // "</s</script>" the second '<' begins a new match that then completes.
                        test = (ch == SCRIPT_END_CHARS[0]) ? 1 : 0;
                     }
                     if (test == SCRIPT_END_CHARS.length)
                     {
                        break;
                     }

                     cint = inReader.read();
                     if (cint == -1)
                     {
                        // fail out if this was the end of the file.
                        close();
                        return;
                     }
                     ch = (char) cint;
                     append(ch);
                  }
               }

            }
            else
            {
               // otherwise output until the END_TAG
               if (cint == -1)
               {
                  close();
                  return;
               }
               ch = (char) cint;
               // Copies any other tag, including closing tags, through unchanged up to the first
               // '>'.
               while (ch != END_TAG)
               {
                  {
                     // write the next character
                     cint = inReader.read();
                     if (cint == -1)
                     {
                        close();
                        break;
                     }
                     ch = (char) cint;
                     append(ch);
                  }
               }
            }
         }
      }

      // If the last read hit end of input, the inherited close() is called.
      if (cint == -1)
      {
         close();
      }
   }

   /**
    * Emits a leading space and name="value" in double quotes, whatever quoting the attribute had
    * in the input.
    */
   private void writeAttribute(String name, String value) throws IOException
   {
      append(' ');
      append(name);
      append(VALUE_SEPERATOR);
      append(QUOT);
      append(value);
      append(QUOT);
   }

   // escapes a decoded value for use inside a quoted HTML attribute
   private static String escapeAttribute(String value)
   {
      // For example, a'b becomes a&#39;b.
      StringBuilder escaped = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            // Escaping '&' keeps decoded text such as "&lt;" from being read as an entity by the
            // browser.
            case '&':
               escaped.append("&amp;");
               break;
            case '<':
               escaped.append("&lt;");
               break;
            case '>':
               escaped.append("&gt;");
               break;
            case '\'':
               escaped.append("&#39;");
               break;
            case '"':
               escaped.append("&quot;");
               break;
            default:
               escaped.append(c);
         }
      }
      return escaped.toString();
   }

   /**
    * Called just after '=' has been consumed; reads a quoted or unquoted value and leaves ch on
    * the character that ended it.
    */
   private AttrValue readAttrValue() throws IOException
   {
      cint = inReader.read();
      if (cint == -1)
      {
         // End of input right after '=' gives an empty unquoted value.
         return new AttrValue("");
      }

      ch = (char) cint;
      // might be a quote - special case until ended
      if (ch == APOS || ch == QUOT)
      {
         StringBuilder attrValue = new StringBuilder(1024);
         char end = ch;
         // Reset so that the loop is entered; ch held the opening quote, which equals end.
         ch = 0;
         while (ch != end)
         {
            cint = inReader.read();
            if (cint == -1)
            {
               // An unterminated quoted value keeps whatever was read before end of input.
               break;
            }
            ch = (char) cint;
            if (ch != end)
            {
               attrValue.append(ch);
            }
         }
         // The closing quote is left out of the value but stays in ch; callers treat it as neither
         // whitespace nor '>' and go on reading.
         return new AttrValue(attrValue.toString(), end);
      }

      // otherwise, we have to just read to the ending stuff...
      StringBuilder attrValue = new StringBuilder(1024);
      // Unquoted reading stops at whitespace or '>', which stays in ch; a value that starts with
      // whitespace, as in "a= b", comes back empty.
      while (!Character.isWhitespace(ch) && ch != END_TAG)
      {
         attrValue.append(ch);
         cint = inReader.read();
         if (cint == -1)
         {
            break;
         }
         ch = (char) cint;
      }
      return new AttrValue(attrValue.toString());
   }

   private static class AttrValue
   {
      public static final char NO_QUOTE_CHAR = (char) -1;

      private String value;
      private char quoteChar = NO_QUOTE_CHAR;

      AttrValue(String value)
      {
         this.value = value;
      }

      AttrValue(String value, char quoteChar)
      {
         this.value = value;
         this.quoteChar = quoteChar;
      }

      public char getQuoteChar()
      {
         return quoteChar;
      }

      public String getValue()
      {
         return value;
      }
   }
}
