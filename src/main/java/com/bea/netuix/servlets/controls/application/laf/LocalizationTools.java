package com.bea.netuix.servlets.controls.application.laf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** 
 * A collection of utility methods to deal with localization of 
 * Skeletons and Skins.
 */
public class LocalizationTools {
   
   private LocalizationTools() {
   }
    
  /**
   * Returns the resource for the closest matching locale.
   * @param sourceLocale The locale of the request
   * @param targetLocales The Map with the resource Locale strings as
   * the keys and the path (usually the value path) as the map value.
   * @return the closest matching resource or null if no matching
   * Locale can be found.
   */
  public static String getBestResourceMatch(Locale sourceLocale,
                                            Map<String, String> targetLocales) {
     // A null locale yields null without consulting the map.
     String match = null;
     if (sourceLocale != null) {
         match = getBestResourceMatch(
               Collections.enumeration(
                     Collections.singleton(sourceLocale)),
               targetLocales);
     }
     return match;
  }

  /**
   * Returns the closest matching locale resource (the map value of
   * the matching locale string).
   * @param sourceLocales the Enumeration of Locale objects in 
   * preferrence order
   * @param targetLocales the Map of the resource Locale strings as
   * the keys and the resource path (usually the value path) as 
   * the map value.
   * @return the closest matching resource or null if no matching
   * Locale can be found.
   */  
  public static String getBestResourceMatch(Enumeration sourceLocales, 
                                             Map<String, String> targetLocales) {
     String bestMatchResPath = null;
     if (targetLocales != null) {
        // When nothing matches, bestMatchLocale is null and is used as the map key.
        String bestMatchLocale = getBestLocaleStringMatch(sourceLocales, 
                                                          targetLocales.keySet());
        bestMatchResPath = targetLocales.get(bestMatchLocale);
     }
     return bestMatchResPath;
  }

  /** 
   * Returns the closest matching subdirectory.
   * @param sourceLocale the source Locale locale
   * @param targetLocaleStrings the Set of Strings of directory names 
   * that correspond to Locale strings
   * @return the closest matching locale string or null if no matching
   * Locale can be found.
   */  
  public static String getBestLocaleStringMatch(Locale sourceLocale, 
                                                Set<String> targetLocaleStrings) {
     String match = null;
     if (sourceLocale != null) {
        Enumeration sourceLocales = Collections.enumeration(
                                           Collections.singleton(sourceLocale));
        match = getBestLocaleStringMatch(sourceLocales, targetLocaleStrings);
     }
     return match;
  }

  /** 
   * Returns the closest matching subdirectory.
   * @param sourceLocales the Enumeration of Locale objects in 
   * preferrence order
   * @param targetLocaleStrings the Set of Strings of directory names 
   * that correspond to Locale strings
   * @return the closest matching locale string or null if no matching
   * Locale can be found.
   */  
  public static String getBestLocaleStringMatch(Enumeration sourceLocales,
                                                Set<String> targetLocaleStrings) {
      List<String> possibleLocaleMatches = new ArrayList<String>(3);
      String matchLocale = null;

      if (targetLocaleStrings != null) {
          // Source locales are tried in order. The first locale that matches any target wins, even
          // if a later one would match more specifically.
          while ((sourceLocales != null) && 
                 (sourceLocales.hasMoreElements()) && 
                 (matchLocale == null)) {
            Locale locale = (Locale) sourceLocales.nextElement();
            if (locale != null) {
                // Candidates are listed most specific first, and the list index is the rank. For
                // example, Locale("en","US","WIN") gives "en_US_WIN", "en_US", "en", "".
                possibleLocaleMatches.clear();
    
                String language = locale.getLanguage();
                String country  = locale.getCountry();
                String variant  = locale.getVariant();
    
                // add the full lang_COUNTRY_variant directory attribute for a match, 
                // but only if we've got 3 parts or 2 parts with some straggling 
                // underscores
                if ((variant != null) && (variant.length() > 0)) {
                    // Locale never returns null here, so this holds whenever a variant is present.
                    if ((language != null) || (country != null)) {
                        possibleLocaleMatches.add(locale.toString());
                    }
                }
    
                // add the lang_COUNTRY directory attribute for a match, 
                // but only if country is set (the 2 parts)
                if ((country != null) && (country.length() > 0)) {
                   // With an empty language this yields, e.g., "_US".
                   possibleLocaleMatches.add(
                         ((language == null) ? "" : language) + "_" + country);
                }
    
                // add the lang directory attribute for a match
                possibleLocaleMatches.add(language);
    
                // add the empty directory attribute for a match
                possibleLocaleMatches.add("");
    
                // the matched object (ultimately)
                int bestMatchIndex = -1;
    
                // loop through the set and find the best match
                for (String targetLocale : targetLocaleStrings) {
                    // A null entry can match the empty candidate. matchLocale then stays null, so
                    // the search moves on to the next source locale.
                    String testLocale = (targetLocale == null) ? "" : targetLocale;
                    int matchIndex = possibleLocaleMatches.indexOf(testLocale);
                    if (matchIndex >= 0) {
                        // A strictly lower index wins, so with equal rank the first target
                        // iterated is kept. Because "" is always a candidate, a target set
                        // containing "" matches the first non-null locale.
                        if ((bestMatchIndex == -1) || 
                            (bestMatchIndex > matchIndex)) {
                            // we have a match!
                            bestMatchIndex = matchIndex;
                            matchLocale = targetLocale;
                        }
                    }
                }
            }
          }       
         }
         // Null when the target set is null, no target matches, or no non-null source locale was
         // supplied.
         return matchLocale;
      }
}
