/*
 * Struts-backed content control that tracks a Struts module path and carries it through control
 * state, action paths and URL rewriting. getModule resolves the module, while setModule, a restore
 * from saved state and the response state after an action can change it. init and loadState
 * snapshot an initial ControlState whose first element is the module. saveState writes the module
 * after the superclass data, and loadState reads it back in that same order. A nested rewriter and
 * handler context read the module from the enclosing control at each call, so they always see its
 * latest value.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.PostbackURL;
import com.bea.portlet.adapter.NetuiActionHandler;
import com.bea.portlet.adapter.StrutsActionHandler;
import com.bea.portlet.adapter.StrutsActionHandlerContext;
import com.bea.portlet.adapter.scopedcontent.AdapterFactory;
import com.bea.portlet.adapter.scopedcontent.ResponseState;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;
import com.bea.struts.adapter.util.rewriter.DefaultStrutsURLRewriter;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriter;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriterService;

import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.beehive.netui.core.urls.MutableURI;
import org.apache.beehive.netui.pageflow.ActionResolver;
import org.apache.beehive.netui.pageflow.StrutsModule;
import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;

public class StrutsContent extends NetuiContent {
   private static final long serialVersionUID = 2193705887675632754L;
   private static final Debug debug = Debug.getInstance(StrutsContent.class);
   public static final String DEFAULT_MODULE = "/";
   /**
    * Configured module, set only by setModule.
    */
   private String module;
   /**
    * Module in effect, set by setModule and by loadState; getModule prefers it over module.
    */
   private String currentModule;
   /**
    * Snapshot built by init and loadState; the same instance is cleared and refilled on later
    * calls.
    */
   private ControlState initialControlState;

   /**
    * The context lets the Struts handler read and change this control's module.
    */
   protected NetuiActionHandler createNetuiActionHandler() {
      return new StrutsActionHandler(this.new StrutsActionHandlerContextImpl());
   }

   protected void init() {
      super.init();
      this.saveInitialState();
   }

   protected void loadState(ControlStateReader in) {
      super.loadState(in);
      // Read after the superclass state because saveState writes it after the superclass state;
      // the two orders must match.
      this.currentModule = in.readString();
      // Taken after currentModule is restored, so the snapshot holds the restored module.
      this.saveInitialState();
   }

   private void saveInitialState() {
      if (this.initialControlState == null) {
         this.initialControlState = new ControlState.ControlStateImpl();
      } else {
         this.initialControlState.clear();
      }

      // The module goes first, so it comes before the superclass elements.
      this.initialControlState.addStateElement(this.getModule());
      // Calls the superclass method directly so the overriding saveCurrentState does not add the
      // module a second time.
      super.saveCurrentState(this.initialControlState);
   }

   public ControlState getInitialState() {
      return this.initialControlState;
   }

   public void saveCurrentState(ControlState controlState) {
      // Same layout as the initial snapshot: module first, then the superclass elements.
      controlState.addStateElement(this.getModule());
      super.saveCurrentState(controlState);
   }

   public void saveState(ControlStateWriter out) {
      super.saveState(out);
      out.writeString(this.getModule());
   }

   protected ActionResolver initActionResolver(ServletContext servletContext, ScopedRequest ctx, ScopedResponse scopedResponse) {
      String sModulePath = this.getModule();
      // A new StrutsModule is built on every call for the module returned by getModule; the debug
      // lines log its identity hash.
      ActionResolver resolver = new StrutsModule(sModulePath);
      if (resolver == null) {
         resolver = new StrutsModule(sModulePath);
         if (debug.ON) {
            debug.out("[handlepostback - " + this.getPortletId() + "] created new resolver: " + System.identityHashCode(resolver));
         }
      } else if (debug.ON) {
         debug.out("[handlepostback - " + this.getPortletId() + "] old resolver: " + System.identityHashCode(resolver));
      }

      return resolver;
   }

   protected UIControlException assembleExecuteActionException(String action, Throwable th) {
      // Uses the module field, not getModule, so the message shows the configured module.
      NetUIxLoggerFactory.getLogger().unableToPerformAction(action, this.module);
      return new UIControlException(NetUIxExceptionTextFormatterFactory.getFormatter().noActionResult(action, this.module), th);
   }

   /**
    * Prefixes an action with the module path; "NULL_ACTION" is returned unchanged, and the action
    * must be non-empty because charAt(0) is read. Example: module "/admin" and action "/edit"
    * become "edit" and then "/admin/edit", while module "/" gives "/edit".
    */
   protected String appendModulePath(HttpServletRequest httpServletRequest, ServletContext servletContext, String action) {
      String retAction = action;
      if (!action.equals("NULL_ACTION")) {
         if (action.charAt(0) == '/') {
            retAction = action.substring(1);
         }

         retAction = ("/".equals(this.getModule()) ? "" : this.getModule()) + "/" + retAction;
      }

      return retAction;
   }

   protected void beginRenderExtra(Writer writer, ServletContext servletContext, ScopedRequest httpServletRequest) {
      // Selects this control's module on the scoped request before rendering begins.
      InternalUtils.selectModule(this.getModule(), httpServletRequest, servletContext);
   }

   protected void handlePreRenderResponseState(ResponseState rs) throws IOException {
      super.handlePreRenderResponseState(rs);
      // Adopts the module reported by the response state, which sets both module and
      // currentModule.
      this.setModule(rs.getUpdatedModule());
   }

   public String getModule() {
      String returnModule;
      if (this.currentModule != null) {
         returnModule = this.currentModule;
      } else {
         // With neither field set, DEFAULT_MODULE "/" is used.
         returnModule = this.module != null ? this.module : "/";
      }

      return returnModule;
   }

   public void setModule(String module) {
      this.module = module;
      this.currentModule = module;
   }

   protected void registerURLRewriter(HttpServletRequest request) {
      StrutsURLRewriter rewriter = new StrutsContent.StrutsContentUrlRewriter();
      // Registered per request and paired with unregisterURLRewriter.
      StrutsURLRewriterService.registerURLRewriter(request, rewriter);
   }

   protected void unregisterURLRewriter(HttpServletRequest request) {
      StrutsURLRewriterService.unregisterURLRewriter(request);
   }

   protected ScopedContentStub getScopedContentStub() {
      return AdapterFactory.getInstance(new StrutsContent.StrutsContentUrlRewriter());
   }

   private class StrutsContentUrlRewriter extends DefaultStrutsURLRewriter {
      private StrutsContentUrlRewriter() {
      }

      public String rewriteURL(ServletContext servletContext, ServletRequest servletReq, ServletResponse servletRes, String url, String method) {
         // Reads the module at call time, not when the rewriter was built.
         String module = StrutsContent.this.getModule();
         MutableURI uri = null;

         try {
            uri = new MutableURI(url, false);
         } catch (URISyntaxException ignored) {
         }

         return NetuiContent.NETUI_CONTENT_URL_REWRITER_INSTANCE.rewriteURL(servletContext, servletReq, servletRes, uri, method, module, "NULL_ACTION", "null_action_path");
      }

      public String createActionURL(PageContext pageContext, String action, String method) {
         HttpServletRequest httpServletRequest = (HttpServletRequest)pageContext.getRequest();
         ServletContext servletContext = pageContext.getServletContext();
         // The module prefix is added before the postback URL is built, e.g. "/edit" under module
         // "/admin" becomes "/admin/edit".
         String moduleAction = StrutsContent.this.appendModulePath(httpServletRequest, servletContext, action);
         PostbackURL url = this.createActionURLInternal(pageContext.getRequest(), pageContext.getResponse(), moduleAction, pageContext.getServletContext(), method);
         return url.toString();
      }

      public boolean isStandAloneForward() {
         return false;
      }

      private PostbackURL createActionURLInternal(ServletRequest request, ServletResponse response, String action, ServletContext servletContext, String method) {
         String module = StrutsContent.this.getModule();
         // No base URI is supplied, so null is passed.
         return NetuiContent.NETUI_CONTENT_URL_REWRITER_INSTANCE.createActionURLInternal(request, response, action, module, servletContext, method, "NULL_ACTION", (MutableURI)null);
      }

      public String rewriteName(ServletContext servletContext, ServletRequest request, String s) {
         return NetuiContent.NETUI_CONTENT_URL_REWRITER_INSTANCE.rewriteName(servletContext, request, s);
      }
   }

   protected class StrutsActionHandlerContextImpl extends NetuiContent.NetuiActionHandlerContextImpl implements StrutsActionHandlerContext {
      public String getModule() {
         return StrutsContent.this.getModule();
      }

      public void setModule(String module) {
         // Goes through setModule, so both module fields change.
         StrutsContent.this.setModule(module);
      }
   }
}
