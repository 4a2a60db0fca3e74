/*
 * Collects script dependencies from several sources and merges them into the inherited
 * ScriptDependenciesImpl store the first time a read method runs. The sources are a skeleton, a
 * skin, a skeleton/skin pair per theme name, a list of windows, and fragments added directly. The
 * setters and add methods only fill the holding fields. They throw IllegalStateException once the
 * merge has happened, so all setup must come before the first call to getEventHandlerNames,
 * getScriptFragments or getScript. Window and extension fragments can also be read on their own
 * without starting the merge.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AggregateScriptDependencies extends ScriptDependenciesImpl implements Serializable {
   private ScriptDependencies skeleton;
   private ScriptDependencies skin;
   /**
    * Theme groups keyed by theme name; the map is created on the first non-empty name.
    */
   private Map<String, AggregateScriptDependencies.ThemeGroup> themes;
   private List<ScriptDependencies> windows;
   /**
    * Fragments from addScriptFragment are held here, apart from the inherited store, until the
    * merge adds them last.
    */
   private ScriptDependenciesImpl extensions;
   /**
    * Only ensureLoaded sets this, and nothing here clears it; once true, every mutator throws.
    */
   private boolean isLoaded;

   @Override
   public Set<String> getEventHandlerNames() {
      // Merging on first read means this and later reads see every source that was set up before.
      this.ensureLoaded();
      return super.getEventHandlerNames();
   }

   @Override
   public List<String> getScriptFragments(String eventHandler) {
      this.ensureLoaded();
      return super.getScriptFragments(eventHandler);
   }

   public List<String> getWindowsScriptFragments(String eventHandler) {
      List<String> scriptFragments = null;
      // A null handler yields null rather than an empty list; with no windows added, the result is
      // an empty list.
      if (eventHandler != null) {
         if (this.windows != null) {
            // Window fragments are read directly from each window in the order they were added, so
            // the result does not depend on whether the merge has run.
            scriptFragments = new LinkedList<>();

            for (ScriptDependencies window : this.windows) {
               List<String> fragments = window.getScriptFragments(eventHandler);
               if (fragments != null) {
                  scriptFragments.addAll(fragments);
               }
            }

            scriptFragments = Collections.unmodifiableList(scriptFragments);
         } else {
            scriptFragments = Collections.emptyList();
         }
      }

      return scriptFragments;
   }

   public List<String> getExtensionsScriptFragments(String eventHandler) {
      List<String> scriptFragments = null;
      if (eventHandler != null) {
         // With no extensions, or none for this handler, the result is an empty list; otherwise it
         // is a read-only view of the extension's list.
         if (this.extensions != null) {
            List<String> fragments = this.extensions.getScriptFragments(eventHandler);
            if (fragments != null) {
               scriptFragments = Collections.unmodifiableList(fragments);
            } else {
               scriptFragments = Collections.emptyList();
            }
         } else {
            scriptFragments = Collections.emptyList();
         }
      }

      return scriptFragments;
   }

   @Override
   public String getScript(String eventHandler) {
      this.ensureLoaded();
      return super.getScript(eventHandler);
   }

   @Override
   public void addScriptFragment(String eventHandler, String fragment) {
      // Fragments go into the extensions source rather than the inherited store, so they are
      // merged after the skeleton, skin, themes and windows.
      this.assertNotLoaded();
      if (eventHandler != null && fragment != null) {
         if (this.extensions == null) {
            this.extensions = new ScriptDependenciesImpl();
         }

         this.extensions.addScriptFragment(eventHandler, fragment);
      }

   }

   public void setSkeleton(ScriptDependencies scriptDependencies) {
      this.assertNotLoaded();
      // A null argument keeps the previous skeleton instead of clearing it.
      if (scriptDependencies != null) {
         this.skeleton = scriptDependencies;
      }

   }

   public void setSkin(ScriptDependencies scriptDependencies) {
      this.assertNotLoaded();
      if (scriptDependencies != null) {
         this.skin = scriptDependencies;
      }

   }

   public void addTheme(String themeName, ScriptDependencies skeleton, ScriptDependencies skin) {
      this.assertNotLoaded();
      if (themeName != null) {
         // getThemeGroup returns null for an empty name, so the call is then ignored. For an
         // existing group, both skeleton and skin are replaced, even with null.
         AggregateScriptDependencies.ThemeGroup group = this.getThemeGroup(themeName);
         if (group != null) {
            group.skeleton = skeleton;
            group.skin = skin;
         }
      }

   }

   public void addWindow(ScriptDependencies windowDeps) {
      this.assertNotLoaded();
      if (windowDeps != null) {
         if (this.windows == null) {
            this.windows = new LinkedList<>();
         }

         this.windows.add(windowDeps);
      }

   }

   public void reset() {
      this.assertNotLoaded();
      // Clears the skeleton, skin and theme sources; this is allowed only before the merge.
      this.resetInternal();
   }

   private AggregateScriptDependencies.ThemeGroup getThemeGroup(String themeName) {
      AggregateScriptDependencies.ThemeGroup group = null;
      // Creates and stores an empty group on first use of a name, so a repeated name returns the
      // same group.
      if (themeName != null && themeName.length() > 0) {
         if (this.themes == null) {
            this.themes = new HashMap<>();
         }

         group = this.themes.get(themeName);
         if (group == null) {
            group = new AggregateScriptDependencies.ThemeGroup();
            this.themes.put(themeName, group);
         }
      }

      return group;
   }

   private void assertNotLoaded() {
      if (this.isLoaded) {
         String err = NetUIxExceptionTextFormatterFactory.getFormatter().aggregateDependenciesAfterLoad();
         throw new IllegalStateException(err);
      }
   }

   // Merges all sources once, in order: skeleton, skin, themes, windows, extensions.
   private void ensureLoaded() {
      if (!this.isLoaded) {
         if (this.skeleton != null) {
            this.add(this.skeleton);
         }

         if (this.skin != null) {
            this.add(this.skin);
         }

         if (this.themes != null) {
            // HashMap iteration order is not defined, so theme groups are merged in no fixed order
            // relative to each other.
            for (Map.Entry<String, AggregateScriptDependencies.ThemeGroup> themeEntry : this.themes.entrySet()) {
               AggregateScriptDependencies.ThemeGroup group = themeEntry.getValue();
               if (group.skeleton != null) {
                  this.add(group.skeleton);
               }

               if (group.skin != null) {
                  this.add(group.skin);
               }
            }
         }

         if (this.windows != null) {
            for (ScriptDependencies window : this.windows) {
               this.add(window);
            }
         }

         if (this.extensions != null) {
            this.add(this.extensions);
         }

         this.isLoaded = true;
      }

   }

   private void add(ScriptDependencies scriptDependencies) {
      if (scriptDependencies != null) {
         // Each handler's fragments are appended with addAll after those merged from earlier
         // sources, so source order decides fragment order.
         Set<String> eventHandlers = scriptDependencies.getEventHandlerNames();

         for (String eventHandler : eventHandlers) {
            List<String> fragments = scriptDependencies.getScriptFragments(eventHandler);
            this.addAll(eventHandler, fragments);
         }

      }
   }

   private void resetInternal() {
      this.skeleton = null;
      this.skin = null;
      this.themes = null;
   }

   private static class ThemeGroup {
      ScriptDependencies skeleton;
      ScriptDependencies skin;
   }
}
