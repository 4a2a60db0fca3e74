/*
 * Maps a namespace URI and a tag name to the Java class that implements that tag, loaded from two
 * properties files on the classpath. getInstance lazily creates one shared instance under a class
 * lock. Its constructor builds one NamespaceTagnameMap per file and indexes it by the namespace
 * that file declares under its tagURI key. Lookups go namespace first, then tag, and return null
 * when either is unknown.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.p13n.util.debug.Debug;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class TagClassMap {
   protected static Debug debug = Debug.getInstance(TagClassMap.class);
   private static final String HTML_TAG_CLASSES = "/com/bea/netuix/servlets/tags/html-tags.properties";
   private static final String NETUIX_TAG_CLASSES = "/com/bea/netuix/servlets/tags/netuix-tags.properties";
   private static final String NAMESPACE_URI_KEY = "tagURI";
   private static TagClassMap instance;
   private Map<String, NamespaceTagnameMap> namespaceMaps;

   /**
    * Synchronized so that concurrent first calls still build a single instance.
    */
   public static synchronized TagClassMap getInstance() {
      if (instance == null) {
         instance = new TagClassMap();
      }

      return instance;
   }

   private TagClassMap() {
      if (debug.ON) {
         debug.out(" TagClassMap initialization starting - time in millis is : " + System.currentTimeMillis());
      }

      this.namespaceMaps = new HashMap();
      // Each file names its own namespace, so if both files declared the same tagURI, the second
      // put would replace the first map.
      NamespaceTagnameMap ntm = new NamespaceTagnameMap(HTML_TAG_CLASSES);
      this.namespaceMaps.put(ntm.namespace, ntm);
      ntm = new NamespaceTagnameMap(NETUIX_TAG_CLASSES);
      this.namespaceMaps.put(ntm.namespace, ntm);
      if (debug.ON) {
         debug.out("TagClassMap initialization done - time in millis is : " + System.currentTimeMillis());
      }

   }

   /**
    * An unknown namespace returns null without logging; a known namespace with an unknown tag is
    * logged twice, once by the inner getClass and once here.
    */
   public Class getClass(String namespaceURI, String tagName) {
      NamespaceTagnameMap nsMap = (NamespaceTagnameMap)this.namespaceMaps.get(namespaceURI);
      if (nsMap == null) {
         return null;
      } else {
         Class cl = nsMap.getClass(tagName);
         if (cl == null) {
            NetUIxLoggerFactory.getLogger().tagNotFound2(tagName, namespaceURI);
         }

         return cl;
      }
   }

   class NamespaceTagnameMap {
      String namespace;
      Map<String, String> nameClassNameMap;
      Map<String, Class> nameClassMap = new HashMap();

      /**
       * Takes the tagURI entry as the namespace and treats every other entry as a tag name mapped
       * to a class name. Each class is loaded and initialized eagerly with Class.forName. A
       * failure for one tag is caught, logged only in debug mode, and leaves that tag out, so
       * later lookups for it return null. A missing resource is logged and leaves namespace null
       * and the class map empty.
       */
      NamespaceTagnameMap(String propertiesPath) {
         try {
            InputStream is = NamespaceTagnameMap.class.getResourceAsStream(propertiesPath);
            if (is == null) {
               NetUIxLoggerFactory.getLogger().tagMapNotFound(propertiesPath);
               return;
            }

            Properties props = new Properties();
            props.load(is);
            this.namespace = props.getProperty(NAMESPACE_URI_KEY);
            this.nameClassNameMap = new HashMap();
            Iterator iterator = props.keySet().iterator();

            while(iterator.hasNext()) {
               String tagname = (String)iterator.next();
               String classname = props.getProperty(tagname);
               if (tagname.equals(NAMESPACE_URI_KEY)) {
                  continue;
               }

               this.nameClassNameMap.put(tagname, classname);

               try {
                  if (TagClassMap.debug.ON) {
                     TagClassMap.debug.out("In NamespaceTagnameMap constructor - trying to initialize class " + classname + " for tag " + tagname);
                  }

                  Class cl = Class.forName(classname);
                  this.nameClassMap.put(tagname, cl);
                  if (TagClassMap.debug.ON) {
                     TagClassMap.debug.out("In NamespaceTagnameMap constructor - initialized class " + classname + " for tag " + tagname);
                  }
               } catch (Throwable e) {
                  if (TagClassMap.debug.ON) {
                     TagClassMap.debug.out("In NamespaceTagnameMap constructor - ERROR trying to initialize class " + classname + " for tag " + tagname);
                     NetUIxLoggerFactory.getLogger().errorLoadingTag(tagname, e);
                  }
               }
            }
         } catch (Exception e) {
            NetUIxLoggerFactory.getLogger().couldNotLoadTagClassMap(propertiesPath, e);
         }

      }

      public Class getClass(String tagName) {
         Class cl = (Class)this.nameClassMap.get(tagName);
         if (cl == null) {
            if (TagClassMap.debug.ON) {
               TagClassMap.debug.out("No class for tag " + tagName);
            }

            // A fresh Throwable gives the log entry a stack trace of the failing lookup.
            NetUIxLoggerFactory.getLogger().errorLoadingTag(tagName, new Throwable());
         }

         return cl;
      }
   }
}
