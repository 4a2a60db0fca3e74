/*
 * Exposes a servlet request's parameters through the RequestParameters methods, each of which
 * answers null when the wrapped request is null. getParameters builds a name-to-value map on its
 * first call and returns that same map afterwards, so parameters seen by later calls come from
 * that first read.
 */
package com.bea.netuix.nf.container.jsp;

import com.bea.netuix.nf.RequestParameters;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * Adapts a ServletRequest to the RequestParameters interface.
 */
public class JspRequestParameters implements RequestParameters {
   private ServletRequest req;
   /**
    * Stays null until the first getParameters call fills it; after that it is reused as is.
    */
   private Map params = null;

   public JspRequestParameters(ServletRequest req) {
      this.req = req;
   }

   /*
    * @see com.bea.netuix.nf.RequestParameters#getParameterNames()
    */
   public Enumeration getParameterNames() {
      if (req != null) {
         return req.getParameterNames();
      }

      return null;
   }

   /*
    * @see com.bea.netuix.nf.RequestParameters#getParameterValues(java.lang.String)
    */
   public String[] getParameterValues(String key) {
      if (req != null) {
         return req.getParameterValues(key);
      }

      return null;
   }

   /*
    * @see com.bea.netuix.nf.RequestParameters#getParameter(java.lang.String)
    */
   public String getParameter(String key) {
      if (req != null) {
         return req.getParameter(key);
      }

      return null;
   }

   /*
    * @see com.bea.netuix.nf.RequestParameters#getParameters()
    */
   public Map getParameters() {
      if (params == null) {
         params = new HashMap();

         // With a null request the names are null, the loop is skipped and an empty map is cached.
         Enumeration enumeration = getParameterNames();

         while (enumeration != null && enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();

            // getParameter gives the first value of the parameter, so for a=1&a=2 the map holds
            // only "1".
            params.put(key, getParameter(key));
         }
      }

      return params;
   }
}
