/*
 * A leaf control holding text that rendering writes out verbatim; it takes part only in the render
 * visit, and callers can ask whether its text is blank.
 */
package com.bea.netuix.nf.controls;

import com.bea.netuix.nf.ControlVisitor;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.VisitorType;

import java.io.IOException;
import java.io.Writer;

public class Literal extends UIControl {
   private String _text;

   public Literal() {
      super();
   }

   public Literal(String text) {
      _text = text;
   }

   public String getText() {
      return _text;
   }

   public void setText(String text) {
      _text = text;
   }

   public boolean isWhitespace() {
      // Null text counts as whitespace, and so does text that trims to nothing, e.g. " \n\t" trims
      // to "" and gives true.
      if (_text == null) {
         return true;
      }

      String x = _text.trim();
      return x.length() == 0;
   }

   public static boolean isLiteralWhitespace(UIControl c) {
      // Gives false for any other control, and for null, since instanceof is false there.
      if (c instanceof Literal) {
         if (((Literal) c).isWhitespace()) {
            return true;
         }
      }
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.bea.netuix.nf.UIControl#beginRender(java.io.Writer)
    */
   public boolean beginRender(Writer writer) throws IOException {
      // Null text writes nothing rather than the word "null".
      if (_text != null) {
         writer.write(_text);
      }

      return false;
   }

   public ControlVisitor getVisitor(VisitorType visitor) {
      // Literals are only visited when rendering.
      if (visitor == VisitorType.renderVisitorType) {
         // Every other visitor type gets null, so this control is skipped outside rendering.
         return visitor.getControlVisitor();
      } else {
         return null;
      }
   }

   public String toString() {
      StringBuilder sb = new StringBuilder(64);
      sb.append("[ ").append(super.toString());
      sb.append(", text( ").append(getText()).append(" )");
      sb.append(" ]");
      return sb.toString();
   }
}
