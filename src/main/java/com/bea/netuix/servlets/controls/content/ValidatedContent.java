/*
 * Validates an XML content file against schema and then builds its control tree. Validation runs
 * only when validation is enabled and production mode is off. Any failure, including the
 * validator's own exceptions, is rethrown as a tree-creation error with the original as its cause.
 * getTree returns the first child of the loaded root, not the root itself.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.SingleFileProcessor;
import com.bea.netuix.servlets.manager.UIServletInternal;
import com.bea.netuix.nf.util.DefaultEntityResolver;
import com.bea.netuix.xml.util.DomToolkit;
import com.bea.netuix.xml.util.NetuixXMLErrorHandler;
import com.bea.p13n.util.debug.Debug;

import java.io.InputStream;

public class ValidatedContent extends AbstractFileContent {
   private static final Debug debug;

   protected ValidatedContent() {
   }

   public static void validateContent(String contentUri, UIContext jspContext) throws UIControlException {
      if (SingleFileProcessor.readingFilesDebug.ON) {
         SingleFileProcessor.readingFilesDebug.out("Validating content for " + contentUri);
      }

      InputStream is = null;

      try {
         // When this is false nothing is read and the method returns without checks.
         if (AppDescriptor.getInstance().isPincValidationEnabled() && !AppDescriptor.getInstance().isProductionModeEnabled()) {
            // Entities met while parsing are resolved against the "/schema" base.
            DefaultEntityResolver defaultEntityResolver = new DefaultEntityResolver("/schema");
            NetuixXMLErrorHandler netuixXMLErrorHandler = new NetuixXMLErrorHandler();
            is = jspContext.getServletContext().getResourceAsStream(contentUri);
            if (is == null) {
               INetUIxExceptionTextFormatter textFormatter = NetUIxExceptionTextFormatterFactory.getFormatter();
               throw new UIControlException(textFormatter.contentDoesNotExist(contentUri));
            }

            DomToolkit.parse(is, netuixXMLErrorHandler, defaultEntityResolver, true, true);
            // Parse problems are collected by the error handler rather than thrown, so they are
            // checked here.
            if (netuixXMLErrorHandler.hasErrors()) {
               INetUIxExceptionTextFormatter textFormatter = NetUIxExceptionTextFormatterFactory.getFormatter();
               throw new UIControlException(textFormatter.contentValidationError(contentUri, netuixXMLErrorHandler.getMessages()));
            }
         }

      } catch (Throwable e) {
         if (debug.ON) {
            NetUIxLoggerFactory.getLogger().logTaskException("getTree", ValidatedContent.class.getName(), e);
         }

         INetUIxExceptionTextFormatter textFormatter = NetUIxExceptionTextFormatterFactory.getFormatter();
         throw new UIControlException(textFormatter.errorCreatingTreeFromUri(contentUri), e);
      } finally {
         // The stream is closed on every path, and errors raised while closing are ignored.
         if (is != null) {
            try {
               is.close();
            } catch (Exception ignore) {
            }
         }

      }
   }

   public void validateContent() throws UIControlException {
      // Validates this control's own content URI in its context.
      validateContent(this.getContentUri(), super.getContext());
   }

   protected UIControl getTree(String uri) throws UIControlException {
      try {
         // Validation runs before the tree is loaded, so an invalid file never reaches the tree
         // loader.
         this.validateContent();
         UIControl controlTreeRoot = UIServletInternal.getTree(uri, this.getContext(), false, (com.bea.netuix.servlets.l10n.ResolvedLocale)null);
         if (controlTreeRoot == null) {
            INetUIxExceptionTextFormatter textFormatter = NetUIxExceptionTextFormatterFactory.getFormatter();
            throw new UIControlException(textFormatter.errorCreatingTreeFromUri(this.getContentUri()));
         } else {
            // Returns the root's first child.
            return controlTreeRoot.getChild(0);
         }
      } catch (Throwable e) {
         // Tree and validation failures, including the null-root exception above, are wrapped once
         // more here.
         if (debug.ON) {
            NetUIxLoggerFactory.getLogger().logTaskException("getTree", this.getClass().getName(), e);
         }

         INetUIxExceptionTextFormatter textFormatter = NetUIxExceptionTextFormatterFactory.getFormatter();
         throw new UIControlException(textFormatter.errorCreatingTreeFromUri(this.getContentUri()), e);
      }
   }

   static {
      debug = Debug.getInstance(ValidatedContent.class);
   }
}
