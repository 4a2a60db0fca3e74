package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Generic, extensible HTML tag type. Note that this class is intended 
 * to be used in a single-threaded fashion; it does no synchronization.
 */ 
public class TagImpl implements Tag
{
   public TagImpl(String name)
   {
      if (name == null)
         throw new NullPointerException("name");

      this.name = name;
      // LinkedHashMap keeps insertion order for toString(). equals() and hashCode() use Map
      // equality, so order does not affect them.
      this.attributes = new LinkedHashMap<String, String>();
   }


   /** {@inheritDoc} */
   public String getName()
   {
      return name;
   }


   /**
    * Sets an attribute's value. If a previous attribute with the same name
    * existed, its old value is returned. A <code>null</code> attribute name
    * is ignored.
    * 
    * @param attributeName  The attribute name to set value for
    * @param attributeValue  The new attribute value
    * @return The old attribute value or <code>null</code> if there wasn't one.
    * @see #removeAttribute(String)
    */
   public String setAttribute(String attributeName, String attributeValue)
   {
      String oldValue = null;

      if (attributeName != null)
      {
         // Null values are stored as given. Such a name is still returned by getAttributeNames(),
         // but it is skipped in the resource key.
         oldValue = attributes.put(attributeName, attributeValue);
      }

      return oldValue;
   }


   /**
    * Removes an attribute from the list of attributes.
    *
    * @param attributeName  Name of attribute to remove.
    * @return The old attribute value or <code>null</code> if it wasn't set.
    */
   public String removeAttribute(String attributeName)
   {
      String oldValue = null;

      if (attributeName != null)
      {
         oldValue = attributes.remove(attributeName);
      }

      return oldValue;
   }


   /** {@inheritDoc} */
   public Set<String> getAttributeNames()
   {
      // Read-only view of the live key set, so it reflects later set and remove calls.
      return Collections.unmodifiableSet(attributes.keySet());
   }
   
   
   /** {@inheritDoc} */
   public String getAttribute(String attributeName)
   {
      return attributes.get(attributeName);
   }


   /** {@inheritDoc} */
   public String getAttribute(String attributeName, HttpServletRequest request)
   {
      // The request is ignored, so the plain stored value is returned.
      return getAttribute(attributeName);
   }

   
   /**
    * Sets the body text of the tag.
    * 
    * @param bodyText  The body text
    * @see #toString()
    */
   public void setText(String bodyText)
   {
      text = bodyText;
   }


   /** {@inheritDoc }*/
   public String getText()
   {
      return text;
   }


   /** {@inheritDoc }*/
   public String getText(ChromosomeLocator chromosomeLocator, HttpServletRequest request)
   {
      return getText();
   }


   /** {@inheritDoc }*/
   public String getResourceKey(ChromosomeLocator chromosomeLocator, HttpServletRequest request)
   {
      StringBuilder buff = new StringBuilder();
      Set<String> attrNames = new TreeSet<String>(getAttributeNames());
      String text = getText(chromosomeLocator, request);

      // Prefix with name if there are attributes or body.
      //
      if (attrNames.size() > 0 || text != null)
      {
         buff.append(getName());
      }

      // Attributes.
      //
      if (attrNames.size() > 0)
      {
         buff.append('[');

         for (String name : attrNames)
         {
            String value = getAttribute(name, request);

            if (value != null)
            {
               // Keep only the wsrp-url parameter of the value, if present.
               //
               int startIndex = value.indexOf("wsrp-url=");
               int endIndex = value.indexOf('&', startIndex);

               if (startIndex != -1)
               {
                  // Cuts from "wsrp-url=" up to the next '&' or the end. For example,
                  // "a=1&wsrp-url=x&b=2" becomes "wsrp-url=x".
                  value = value.substring(
                     startIndex, (endIndex != -1 ? endIndex : value.length()));
               }
               
               buff.append(name);
               buff.append('=');
               buff.append(value);
               buff.append(',');
            }
         }

         buff.append(']');
      }

      // Body text.
      //
      if (text != null)
      {
         buff.append('{');
         // Unlike TagDecorator, no chromosome data is added, so the key depends only on name,
         // attributes and text.
         buff.append("text=").append(Integer.toHexString(text.hashCode()));
         buff.append('}');
      }

      return (buff.length() != 0 ? buff.toString() : null);
   }


   /** {@inheritDoc }*/
   public boolean equals(Object obj)
   {
      boolean result = (this == obj);

      // Only another TagImpl can be equal; any other Tag implementation is not, even with the same
      // content.
      if (!result && obj instanceof TagImpl)
      {
         TagImpl tag = (TagImpl)obj;

         result = (
            name.equals(tag.name) && attributes.equals(tag.attributes) && 
               (text != null ? text.equals(tag.text) : tag.text == null));
      }

      return result;
   }


   /** {@inheritDoc }*/
   public int hashCode()
   {
      // Uses the same three fields as equals(), so equal tags hash alike.
      int result = name.hashCode();
      result = 29*result + attributes.hashCode();
      result = 29*result + ((text != null) ? text.hashCode() : 0);
      return result;
   }


   /**
    * Returns a text description of the object.
    */
   public String toString()
   {
      StringBuilder buff = new StringBuilder();
      buff.append("Tag (").append(name).append(") ");
      buff.append("attributes=").append(Arrays.toString(attributes.entrySet().toArray()));
      buff.append(text != null ? ", text=\"" + text + "\"" : "");

      return buff.toString();
   }


   private String name;
   private Map<String, String> attributes;
   private String text;
}
