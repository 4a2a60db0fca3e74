package com.bea.netuix.servlets.controls.application.laf;

import java.io.IOException;

/**
 * Class that wraps IOExceptions that are thrown while rendering.
 */
public class LookAndFeelIOException extends RuntimeException {
   
   /**
    * Unchecked, so an IOException can pass through methods that do not declare it; the original is
    * kept as the cause.
    */
   public LookAndFeelIOException(String message, IOException ioe){
      super(message);
      super.initCause(ioe);
   }
}
