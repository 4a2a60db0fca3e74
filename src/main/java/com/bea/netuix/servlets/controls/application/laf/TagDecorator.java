package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;
import com.bea.netuix.servlets.controls.application.laf.genes.Template;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Decorates an HTML tag with attribute and/or text function decorators.
 */
public class TagDecorator implements Tag
{
   /**
    * Constructs the object.
    *
    * @param tag  Tag to decorate
    * @throws NullPointerException if <code>tag</code> is <code>null</code>
    */
   public TagDecorator(Tag tag)
   {
      if (tag == null)
         throw new NullPointerException("tag");

      this.tag = tag;
      // Keyed by attribute name, so there is at most one decorator per attribute, and a later add
      // for the same name replaces the earlier one.
      this.attributeDecorators = new HashMap<String, AttributeDecorator>(2);
   }


   /**
    * Returns the tag's name.
    *
    * @return The tag name.
    * @see com.bea.netuix.servlets.controls.application.laf.Tag#getName()
    */
   public String getName()
   {
      return tag.getName();
   }


   /**
    * Returns the names of all attributes set for the tag.
    *
    * @return The attribute names of the decorated tag.
    * @see com.bea.netuix.servlets.controls.application.laf.Tag#getAttributeNames()
    */
   public Set<String> getAttributeNames()
   {
      return tag.getAttributeNames();
   }
   
   
   /**
    * Returns an attribute's value. Note that the value isn't passed through an attribute 
    * decorator if one is registered.
    *
    * @param attributeName  Attribute name
    * @return An attribute's value or <code>null</code>.
    * @see com.bea.netuix.servlets.controls.application.laf.Tag#getAttribute(String)
    */
   public String getAttribute(String attributeName)
   {
      return tag.getAttribute(attributeName);
   }
   
   
   /**
    * Returns the body text of the tag. As with <code>getAttribute</code>, note that any 
    * registered text decorator is not applied.
    *
    * @return The body text or <code>null</code> if empty.
    * @see com.bea.netuix.servlets.controls.application.laf.Tag#getText()
    */
   public String getText()
   {
      return tag.getText();
   }


   /**
    * Returns a decorated attribute's value. A decorated attribute value is determined
    * by passing along the value to its registered attribute decorator. If there isn't 
    * a decorator registered, returns the same value as the <code>getAttribute</code>
    * method.
    *
    * @param attributeName  Attribute name
    * @param request  The current HttpServletRequest
    * @return The decorated value or <code>null</code> if there isn't a value.
    * @see com.bea.netuix.servlets.controls.application.laf.Tag#getAttribute(String, HttpServletRequest)
    * @see com.bea.netuix.servlets.controls.application.laf.TagDecorator.AttributeDecorator
    */
   public String getAttribute(String attributeName, HttpServletRequest request)
   {
      String result = null;

      // The lookup uses the exact attribute name. A decorator sees the stored value only if it
      // asks for it through its own getAttributeValue().
      AttributeDecorator decorator = attributeDecorators.get(attributeName);
      if (decorator != null)
      {
         result = decorator.getAttributeValue(request);
      }
      else
      {
         result = getAttribute(attributeName);
      }

      return result;
   }


   /**
    * Returns the decorated body text of the tag. Text values can be decorated various ways
    * based on the registered text decorator. If there isn't a decorator registered, returns
    * the same value as the <code>getText</code> method. 
    *
    * @param chromosomeLocator  Theme routines
    * @param request  The current HttpServletRequest
    * @return The decorated value or <code>null</code> if there isn't a value.
    * @see com.bea.netuix.servlets.controls.application.laf.Tag#getText(ChromosomeLocator, HttpServletRequest)
    * @see com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator
    * @see com.bea.netuix.servlets.controls.application.laf.TagDecorator.TextDecorator
    */
   public String getText(ChromosomeLocator chromosomeLocator, HttpServletRequest request)
   {
      String text = null;
      // A null locator, or a locator with no chromosome for this request, means no chromosome is
      // applied below.
      Chromosome chromosome = (
         chromosomeLocator != null ? chromosomeLocator.getChromosome(request) : null);

      // A mutable decorator is re-read and re-parsed into a per-call template on every call. If
      // it returns null, no template is used for this call.
      Template template = templateText;
      if (textDecorator != null && textDecorator.isMutable())
      {
         template = null;
         text = textDecorator.getTextValue(request);
         if (text != null)
         {
            template = new Template(text);
         }
      }

      // If there's a chromosome and the template is created we'll proceed.
      // Otherwise fall back to the undecorated text value.
      //
      if (chromosome != null && template != null 
        && (textDecorator == null || textDecorator.applyChromosome(request)))
      {
         text = template.toString(chromosome, request);
      }

      // Falls back to the wrapped tag's own text when no decoration produced a value.
      if (text == null)
      {
         text = getText();
      }

      return text;
   }


   /**
    * Helper method that returns a string to use as a resource key. A resource 
    * key is based on the tag's name and body text and its attributes. Decorated
    * values are used for attributes and body text.
    *  
    * @param chromosomeLocator  Helper class that knows about themes and themselves
    * @param request  Current request
    * @return A resource key or <code>null</code> if empty.
    * @see com.bea.netuix.servlets.controls.application.laf.Tag#getResourceKey(ChromosomeLocator, HttpServletRequest)
    */
   public String getResourceKey(ChromosomeLocator chromosomeLocator, HttpServletRequest request)
   {
      StringBuilder buff = new StringBuilder();
      // Sorted copy, so the key does not depend on the order attributes were set. For example, src
      // then alt and alt then src both give "img[alt=..,src=..,]".
      Set<String> attrNames = new TreeSet<String>(getAttributeNames());
      // Computed first, because whether body text exists decides the name prefix below.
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

         for (String attrName : attrNames)
         {
            String attrValue = getAttribute(attrName, request);
            // Attributes whose decorated value is null are left out, but the brackets and each
            // trailing comma are kept. An example key is "img[alt=x,src=/a.gif,]{text=1f2e}".
            if (attrValue != null)
            {
               buff.append(attrName);
               buff.append('=');
               buff.append(attrValue);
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
         // Only the text's hash is stored, which keeps the key short. Different texts that share a
         // hash produce the same key.
         buff.append("text=").append(Integer.toHexString(text.hashCode()));

         // Uses the same condition as getText(), so themed text gets a key per chromosome source,
         // name and theme, and unthemed text does not.
         if (chromosomeLocator != null && chromosomeLocator.getChromosome(request) != null
            && (textDecorator == null || textDecorator.applyChromosome(request)))
         {
            Chromosome chromosome = chromosomeLocator.getChromosome(request);

            buff.append(',');
            buff.append("source=").append(chromosome.getSource());
            buff.append(',');
            buff.append("name=").append(chromosome.getName());
            buff.append(',');
            buff.append("themeName=").append(chromosomeLocator.getThemeName());
         }

         buff.append('}');
      }

      // A tag with no attributes and no text has no key.
      return (buff.length() != 0 ? buff.toString() : null);
   }
   
   
   /**
    * Adds an attribute decorator. If there was a previous decorator with the same 
    * attribute name, it is replaced.
    * 
    * @param decorator  The attribute decorator
    * @throws UnsupportedOperationException  Thrown if the decorator is committed.
    */
   public void addAttributeDecorator(AttributeDecorator decorator)
   {
      // There is no null check, so a null decorator fails on getAttributeName() before anything is
      // stored.
      if (!isCommitted)
      {
         attributeDecorators.put(decorator.getAttributeName(), decorator);
      }
      else
      {
         String err = NetUIxExceptionTextFormatterFactory.
            getFormatter().cantModifyTagDecorator();
         throw new UnsupportedOperationException(err);
      }
   }


   /**
    * Sets a tag's text decorator. A text decorator determines whether or not
    * a chromosome is applied to the tag's body text.
    *  
    * @param decorator  The decorator
    * @throws UnsupportedOperationException  Thrown if the decorator is committed.
    */
   public void setTextDecorator(TextDecorator decorator)
   {
      if (!isCommitted)
      {
         // Null is accepted and removes the text decorator. getText() then applies the chromosome
         // to the commit-time template.
         textDecorator = decorator;
      }
      else
      {
         String err = NetUIxExceptionTextFormatterFactory.
            getFormatter().cantModifyTagDecorator();
         throw new UnsupportedOperationException(err);
      }
   }


   /**
    * Stores a pre-parsed immutable representation of the body text for faster
    * later retrival and prevents further changes to the decorators.
    */
   public void commit()
   {
      // The template is parsed here only when no per-request text exists. It is a snapshot of the
      // wrapped tag's text as it is now, so later changes to that text are not reflected in the
      // template. Mutable decorators are parsed per call in getText() instead.
      if (textDecorator == null || !textDecorator.isMutable())
      {
         // Decorators can't be applied, so store the template text.
         //
         String text = getText();
         if (text != null)
         {
            templateText = new Template(text);
         }
      }

      // From here on, addAttributeDecorator and setTextDecorator throw. Calling commit() again
      // re-parses the text.
      isCommitted = true;
   }


   /**
    * Returns a text description of the decorated tag and its attribute decorators.
    */
   public String toString()
   {
      // Lists only attribute decorators, not the text decorator.
      return tag.toString() + " (decorator (" + hashCode() + "): attributes="
         + Arrays.toString(attributeDecorators.entrySet().toArray()) + ")";
   }


   /**
    * Base attribute decorator class. Attribute decorators transform one
    * kind of value into another at runtime. Custom implementations can be
    * added to an attribute, giving the tag customizable behavior. Note that
    * attribute decorators cannot be added once the containing tag decorator's
    * <code>commit</code> method is called.
    * 
    * <p>Custom attribute decorators extend this class and then are added to
    * a tag by way of the tag's <code>addAttributeDecorator</code> method.
    */
   public abstract static class AttributeDecorator
   {
      private Tag targetTag;
      private String attrName;

      /**
       * Constructor.
       * 
       * @param targetTag  Decorator's tag
       * @param attrName  Name of attribute to decorate
       */
      public AttributeDecorator(Tag targetTag, String attrName)
      {
         // These asserts only run when assertions are enabled. Otherwise null is stored and fails
         // later in getAttributeValue().
         assert targetTag != null;
         assert attrName != null;

         this.targetTag = targetTag;
         this.attrName = attrName;
      }


      /**
       * Returns the decorated attribute's value. This method implements the actual
       * attribute value transformation when the value is requested at runtime.
       * 
       * @param request  The current HttpServletRequest
       * @return The attribute value or <code>null</code> if there isn't a value.
       */
      public abstract String getAttributeValue(HttpServletRequest request);

      /**
       * Returns the attribute name.
       * 
       * @return The name
       */
      public String getAttributeName()
      {
         return attrName;
      }


      /**
       * Returns the initial value of the attribute prior to runtime transformation.
       * 
       * @return The attribute value
       */
      public String getAttributeValue()
      {
         // Undecorated value straight from the target tag; it may be null.
         return targetTag.getAttribute(attrName);
      }


      /**
       * Returns a text string describing the attribute decorator and it's
       * state.
       * 
       * @return String describing the attribute.
       */
      public String toString()
      {
         StringBuilder buff = new StringBuilder();
         buff.append("attr decorator (");
         buff.append(hashCode());
         buff.append("): name=");
         buff.append(attrName);
         buff.append(", value=");
         buff.append(getAttributeValue());
         return buff.toString();
      }
   }


   /**
    * Path-based attribute decorator. Resolves the attribute value against the
    * base path and search path; a resolved path is turned into a templated
    * resource path, otherwise the original value is returned.
    */
   public static class PathAttributeDecorator extends AttributeDecorator
   {
      /**
       * Constructor.
       * 
       * @param targetTag  Decorator's tag
       * @param attrName  Name of attribute to decorate
       * @param basePath  Base path to the application's images
       * @param searchPath  Array of context paths to search for dynamic resources
       * @param context  The servlet context
       */
      public PathAttributeDecorator(Tag targetTag,
                                    String attrName,
                                    String basePath,
                                    String[] searchPath,
                                    ServletContext context)
      {
         super(targetTag, attrName);

         assert basePath != null;
         assert context != null;

         this.basePath = basePath;
         // searchPath is not checked and may be null.
         this.searchPath = searchPath;
         this.context = context;
         // Fixed at construction. Subclasses can replace it because the field is protected.
         this.templateType = ResourceTools.URLTemplateType.LAF_RESOURCE;
      }

      
      /**
       * {@inheritDoc}
       * 
       * @param request  The current HttpServletRequest
       * @return The transformed attribute value or <code>null</code> if there isn't 
       *         a value.
       */
      public String getAttributeValue(HttpServletRequest request)
      {
         // The raw value is resolved first. Only a successfully resolved path is turned into a
         // templated URL.
         String resourcePath = getAttributeValue();
         String resolvedPath = 
            ResourceTools.resolveResourcePath(resourcePath, basePath, searchPath, context);

         if (resolvedPath != null)
         {
            resolvedPath =
               ResourceTools.getTemplatedResourcePath(resolvedPath, templateType, request);
         }
         else
         {
            // An unresolved value is passed through unchanged, including null.
            resolvedPath = resourcePath;
         }

         return resolvedPath;
      }


      /**
       * Returns a textual description of the path attribute decorator.
       * 
       * @return String describing the attribute.
       */
      public String toString()
      {
         StringBuilder buff = new StringBuilder().append(super.toString());
         buff.append(", basePath=");
         buff.append(basePath);
         buff.append(", searchPath=");
         buff.append(Arrays.toString(searchPath));
         return buff.toString();
      }


      protected String basePath;
      protected String[] searchPath;
      protected ServletContext context;
      protected ResourceTools.URLTemplateType templateType;
   }


   /**
    * Base text decorator class. Text decorators transform one kind
    * of value into another at runtime. Custom implementations can be
    * added to a tag, giving the tag customizable behavior. Note that
    * a text decorator cannot be set once the containing tag decorator's
    * <code>commit</code> method is called.
    * 
    * <p>Custom text decorators extend this class and then are
    * added to the body of a tag by way of the tag's <code>setTextDecorator</code> 
    * method.
    */
   public abstract static class TextDecorator
   {
      /**
       * Constructor.
       * 
       * @param targetTag  Decorator's tag
       */
      public TextDecorator(Tag targetTag)
      {
         assert targetTag != null;

         this.targetTag = targetTag;
      }


      /**
       * Returns whether or not the text is immutable or mutable. A tag's body text
       * is only parsed once for speed unless it requires a mutable state.
       * 
       * @return Whether or not it's mutable
       */
      public abstract boolean isMutable();


      /**
       * Indicates if a chromosome should be applied to the text.
       *  
       * @param request  The current HttpServletRequest
       * @return If <code>true</code> then a chromosome will be included, otherwise 
       *         it isn't.
       * @see com.bea.netuix.laf.genes.Chromosome
       * @see com.bea.netuix.servlets.controls.application.laf.genes.Template
       */
      public abstract boolean applyChromosome(HttpServletRequest request);


      /**
       * Returns the decorated text. This method implements the actual
       * value transformation when the value is requested at runtime.
       * 
       * @param request  The current HttpServletRequest
       * @return The text or <code>null</code> if there isn't a value.
       */
      public abstract String getTextValue(HttpServletRequest request);

      /**
       * Returns the initial value of the text prior to runtime transformation.
       * 
       * @return The text value
       */  
      public String getTextValue()
      {
         return targetTag.getText();
      }


      /**
       * Returns a textual description of state of the decorator.
       * 
       * @return String describing the text decorator.
       */
      public String toString()
      {
         StringBuilder buff = new StringBuilder();
         buff.append("text decorator (");
         buff.append(hashCode());
         buff.append("): value=");
         buff.append(getTextValue());
         return buff.toString();
      }


      private Tag targetTag;
   }


   /**
    * Default immutable text decorator. The text value is parsed once and
    * the chromosome is always applied.
    */
   protected static class SimpleTextDecorator extends TextDecorator
   {
      /**
       * Constructor.
       * 
       * @param targetTag  Tag
       */
      public SimpleTextDecorator(Tag targetTag)
      {
         super(targetTag);
      }


      /** {@inheritDoc } */
      public boolean isMutable()
      {
         // Because this is not mutable, TagDecorator uses the template parsed in commit() and
         // never calls getTextValue(request) on this decorator.
         return false;
      }

      
      /** {@inheritDoc } */
      public boolean applyChromosome(HttpServletRequest request)
      {
         // Always true, so text with this decorator is always themed when a chromosome exists.
         return true;
      }

      
      /** {@inheritDoc } */
      public String getTextValue(HttpServletRequest request)
      {
         return getTextValue();
      }
   }


   private Tag tag;
   private Map<String, AttributeDecorator> attributeDecorators;
   private TextDecorator textDecorator;
   /**
    * Parsed body text, set by commit(). It stays null when the text is null.
    */
   private Template templateText;
   /**
    * Once true it is never reset, so the decorators are fixed for the object's lifetime.
    */
   private boolean isCommitted;
}
