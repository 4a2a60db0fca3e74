/*
 * Base for configuring a look and feel or a theme. The constructor builds a dependencies
 * configuration for the base path, and subclasses fill it through load from XML-bean dependency
 * types. configure passes the resulting render and script dependencies to the subclass's
 * dependency hook, then runs the type-specific hook and finally the common hook. Chromosome
 * selection loads the default through a subclass hook on each call and uses it when no real name
 * is given. The nested configuration resolves link hrefs and script srcs against the base path and
 * search path, and puts script and style file contents inline as tag text.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeImpl;
import com.bea.netuix.servlets.controls.application.laf.xbeans.RenderDependenciesType;
import com.bea.netuix.servlets.controls.application.laf.xbeans.ScriptDependenciesType;

import java.io.IOException;

import javax.servlet.ServletContext;

public abstract class BaseConfiguration {
   private String basePath;
   private ChromosomeImpl defaultChromosome;
   private BaseDependenciesConfiguration dependenciesConfiguration;

   protected BaseConfiguration(String basePath, ServletContext context) {
      // These checks run only when assertions are enabled; otherwise a null or blank base path
      // reaches the dependencies configuration unchecked.
      assert context != null;

      assert basePath != null;

      assert basePath.trim().length() > 0;

      this.basePath = basePath;
      this.dependenciesConfiguration = new BaseDependenciesConfiguration(basePath, context);
   }

   public void configure(LookAndFeel laf) {
      RenderDependenciesImpl renderDependencies = this.dependenciesConfiguration.getRenderDependencies();
      ScriptDependenciesImpl scriptDependencies = this.dependenciesConfiguration.getScriptDependencies();
      // Dependencies are set up before the look-and-feel hook and the common hook, so those hooks
      // can rely on them.
      this.configureDependencies(laf, renderDependencies, scriptDependencies);
      this.configureLookAndFeel(laf);
      this.configureCommon(laf);
   }

   public void configure(Theme theme) {
      RenderDependenciesImpl renderDependencies = this.dependenciesConfiguration.getRenderDependencies();
      ScriptDependenciesImpl scriptDependencies = this.dependenciesConfiguration.getScriptDependencies();
      this.configureDependencies(theme, renderDependencies, scriptDependencies);
      this.configureTheme(theme);
      this.configureCommon(theme);
   }

   /**
    * No-op by default; subclasses override it for settings specific to a look and feel.
    */
   protected void configureLookAndFeel(LookAndFeel laf) {
   }

   protected void configureTheme(Theme theme) {
   }

   protected abstract void configureCommon(LookAndFeelConfigurable configurable);

   protected abstract void configureDependencies(LookAndFeelConfigurable configurable, ComponentRenderDependencies renderDependencies, ScriptDependencies scriptDependencies);

   protected abstract Chromosome.Source getChromosomeSource();

   protected abstract ChromosomeImpl loadChromosomeDefault(LookAndFeelConfigurable configurable);

   protected abstract Chromosome loadChromosomeOverride(LookAndFeelConfigurable configurable, ChromosomeImpl defaultChromosome);

   protected void load(RenderDependenciesType renderDependencies, ScriptDependenciesType scriptDependencies) throws IOException {
      this.dependenciesConfiguration.load(renderDependencies, scriptDependencies);
   }

   protected String getBasePath() {
      return this.basePath;
   }

   protected RenderDependenciesPaths getRenderDependenciesPaths() {
      return this.dependenciesConfiguration.getRenderDependenciesPaths();
   }

   protected Chromosome selectChromosome(LookAndFeelConfigurable configurable, String chromosomeName) {
      // The default is reloaded and stored on every call, because the override loader takes it as
      // a base.
      this.defaultChromosome = this.loadChromosomeDefault(configurable);
      Chromosome chromosome;
      // For example, null, "" and "default" all return the default chromosome, while "dark" goes
      // through loadChromosomeOverride.
      if (chromosomeName == null || chromosomeName.length() <= 0 || chromosomeName.equals("default")) {
         chromosome = this.defaultChromosome;
      } else {
         chromosome = this.loadChromosomeOverride(configurable, this.defaultChromosome);
      }

      return chromosome;
   }

   private static class BaseDependenciesConfiguration extends DependenciesConfiguration {
      public BaseDependenciesConfiguration(String basePath, ServletContext context) {
         super(basePath, context);
      }

      @Override
      protected TagDecorator.AttributeDecorator createLinkHrefDecorator(TagImpl tag, String basePath, String[] searchPath, ServletContext context) {
         return new TagDecorator.PathAttributeDecorator(tag, "href", basePath, searchPath, context);
      }

      @Override
      protected TagDecorator.AttributeDecorator createScriptSrcDecorator(TagImpl tag, String basePath, String[] searchPath, ServletContext context) {
         return new TagDecorator.PathAttributeDecorator(tag, "src", basePath, searchPath, context);
      }

      @Override
      protected TagDecorator.TextDecorator createScriptContentDecorator(TagImpl tag, String contentPath, String encoding, String basePath, String[] searchPath, ServletContext context) throws IOException {
         return this.createTextDecorator(tag, contentPath, encoding, basePath, searchPath, context);
      }

      @Override
      protected TagDecorator.TextDecorator createStyleContentDecorator(TagImpl tag, String contentPath, String encoding, String basePath, String[] searchPath, ServletContext context) throws IOException {
         return this.createTextDecorator(tag, contentPath, encoding, basePath, searchPath, context);
      }

      private TagDecorator.TextDecorator createTextDecorator(TagImpl tag, String contentPath, String encoding, String basePath, String[] searchPath, ServletContext context) throws IOException {
         // The resource named by contentPath is read with the given encoding and placed in the tag
         // as text.
         String contents = ResourceTools.getResource(contentPath, basePath, searchPath, context, encoding);
         if (contents != null) {
            tag.setText(contents);
         } else {
            // Setting null explicitly clears any text the tag already had when the resource is not
            // found.
            tag.setText(null);
         }

         return new TagDecorator.SimpleTextDecorator(tag);
      }
   }
}
