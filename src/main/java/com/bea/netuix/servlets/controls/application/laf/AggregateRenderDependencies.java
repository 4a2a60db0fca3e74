package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.controls.ControlContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.Theme;
import com.bea.netuix.servlets.controls.application.ThemePresentationContext;
import com.bea.netuix.servlets.controls.application.laf.genes.ChromosomeLocator;
import com.bea.netuix.servlets.controls.application.laf.render.ComponentRenderDependenciesRenderer;
import com.bea.netuix.servlets.controls.application.laf.render.TagRenderer;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides an implementation of RenderDependencies that aggregates all rendering dependencies
 * for the current request. Eventually these dependencies are rendered explicitly. Aggregate
 * dependencies also maintains knowledge of instance, theme, and major component dependencies.
 */
public class AggregateRenderDependencies implements RenderDependencies, Serializable {

  // Maintain knowledge of the dependencies for _internal components,
  // Skeleton, Skin, and Theme provided components.
  private RenderDependenciesImpl internal;
  /**
   * Set through setSkeleton and setSkin, which ignore null, so only reset clears these.
   */
  private ComponentRenderDependencies skeleton;
  private ComponentRenderDependencies skin;

  // All loaded dependencies in one pool, aggregated by tag name.
  private RenderDependenciesImpl delegate;

  // Themes are unique by name; windows can have many themes.
  private Map<String, ThemeGroup> themes;
  /**
   * Windows keep insertion order and may repeat; each addWindow call appends a new group.
   */
  private List<WindowGroup> windows;

  // Render dependencies for added extensions.
  private RenderDependenciesImpl extensions;

  // The Component Render Dependencies renderer.
  private ComponentRenderDependenciesRenderer renderer;

  // Render dependencies are aggregated first and rendered second.
  // Track when the aggregation of dependencies is complete.
  private boolean isLoaded;

  // This key is for storing the current instance label.
  public final static String INSTANCE_LABEL_KEY = "BEA_PF_DEP_INSTANCE_LABEL";

  /**
   * The theme map keeps insertion order, so themes are rendered and merged in the order first
   * added.
   */
  public AggregateRenderDependencies() {
    delegate = new RenderDependenciesImpl();
    internal = new RenderDependenciesImpl();
    themes = new LinkedHashMap<String, ThemeGroup>();
    windows = new LinkedList<WindowGroup>();
    extensions = new RenderDependenciesImpl();
  }

  /**
   * Must be set before render, renderWindows or renderExtensions, which call the renderer without
   * a null check.
   */
  public void setCrdRenderer(ComponentRenderDependenciesRenderer crdRenderer) {
    this.renderer = crdRenderer;
  }

  /** {@inheritDoc} */
  public Set<String> getUniqueTagNames() {
    // The first read merges all collections into delegate and freezes the object; later add, set
    // and reset calls throw IllegalStateException.
    ensureLoaded();
    return delegate.getUniqueTagNames();
  }

  /** {@inheritDoc} */
  public List<Tag> getTagsByName(String tagName) {
    ensureLoaded();
    return delegate.getTagsByName(tagName);
  }

  /**
   * Add a Tag to the internal dependencies collection.
   * 
   * @param tag
   */
  public void addInternalTag(Tag tag) {
    // Rejected once loaded, since the merge into delegate runs only once; a null tag is ignored.
    assertNotLoaded();
    if (tag != null) {
      internal.addTag(tag);
    }
  }

  /**
   * Add a Tag to the extensions dependencies collection.
   * 
   * @param tag
   */
  public void addExtensionTag(Tag tag) {
    assertNotLoaded();
    if (tag != null) {
      extensions.addTag(tag);
    }
  }

  /**
   * Set the skeleton dependencies collection. A null value is ignored.
   * 
   * @param sd
   */
  public void setSkeleton(ComponentRenderDependencies sd) {

    assertNotLoaded();

    if (sd != null) {
      this.skeleton = sd;
    }
  }

  /**
   * Set the skin dependencies collection. A null value is ignored.
   * 
   * @param sd
   */
  public void setSkin(ComponentRenderDependencies sd) {
    assertNotLoaded();

    if (sd != null) {
      this.skin = sd;
    }
  }

  public ComponentRenderDependencies getSkin() {
    return this.skin;
  }

  public ComponentRenderDependencies getSkeleton() {
    return this.skeleton;
  }

  /**
   * Add a skeleton and skin dependencies collection as a theme to the theme group.
   * 
   * @param themeName the theme name, used to identify or use the theme relevant to the dependencies
   * @param skeletonCrd component render dependencies for the skeleton dependencies
   * @param skinCrd component render dependencies for the skin dependencies
   */
  public void addTheme(String themeName, ComponentRenderDependencies skeletonCrd,
      ComponentRenderDependencies skinCrd) {
    assertNotLoaded();

    // Null or empty names are ignored because getThemeGroup returns no group for them.
    if (themeName != null) {
      ThemeGroup group = getThemeGroup(themeName);
      if (group != null) {
        // A repeated theme name reuses its group and replaces both parts, including with null
        // values.
        group.setSkeleton(skeletonCrd);
        group.setSkin(skinCrd);
      }
    }
  }

  /**
   * Add a window dependencies collection to the window group.
   * 
   * @param themeName the theme name, used to identify or use the theme relevant to the dependencies
   * @param instanceLabel the instance label of the window
   * @param windowCrd component render dependencies for the window dependencies
   */
  public void addWindow(String themeName, String instanceLabel,
      ComponentRenderDependencies windowCrd) {
    assertNotLoaded();

    // Null window dependencies are dropped; a null theme name or instance label is kept and
    // handled at render time.
    if (windowCrd != null) {
      WindowGroup group = new WindowGroup(themeName);
      group.setWindow(windowCrd);
      group.setInstanceLabel(instanceLabel);
      windows.add(group);
    }
  }

  /**
   * Render the final client side dependencies to the writer using the provided TagRenderer.
   * 
   * @param tagRenderer the TagRenderer used to indicate the target format for the output
   * @param writer the Writer the dependencies are rendered to
   * @param request the current request
   * @throws IOException thrown if writing the output fails
   */
  public void render(final TagRenderer tagRenderer, final Writer writer,
      final HttpServletRequest request) throws IOException {
    // One set is passed to every render call of this pass, so later calls see what earlier ones
    // recorded. Order is internal, skeleton, skin, themes, windows, extensions.
    Set<Object> renderedTags = new HashSet<Object>();

    // Internal dependencies.
    if (internal != null) {
      renderer.render(internal, tagRenderer, writer, request, null, renderedTags);
    }

    // The ChromosomeLocator for skeleton always applies.
    if (skeleton != null) {
      // The global skeleton and skin use the fixed locator instances rather than a themed one.
      ChromosomeLocator chromosomeLocator = ChromosomeLocator.SKELETON_INSTANCE;
      renderer.render(skeleton, tagRenderer, writer, request, chromosomeLocator, renderedTags);
    }

    // The ChromosomeLocator for skin always applies.
    if (this.skin != null) {
      ChromosomeLocator chromosomeLocator = ChromosomeLocator.SKIN_INSTANCE;
      renderer.render(skin, tagRenderer, writer, request, chromosomeLocator, renderedTags);
    }

    // Temporarily set the proper theme for the ChromosomeLocator when
    // generating Dependencies for Themes.
    LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
    for (Map.Entry<String, ThemeGroup> themeMap : themes.entrySet()) {

      // The key equals the group name, since getThemeGroup creates each group with its key, so
      // themePath and themeName hold the same value.
      String themePath = themeMap.getKey();
      ThemeGroup group = themeMap.getValue();

      // Set the theme for the proper context using the definition label
      // for the given theme.
      String themeName = group.getName();
      // The theme's presentation context is bound to the request only while its skeleton and skin
      // render, then removed before the next theme.
      Theme theme = laf.getRenderingTheme(themeName);
      ThemePresentationContext tpc =
          (ThemePresentationContext) theme.getCachedPresentationContext();
      ControlContext.setContextInRequest(tpc, request);

      if (group.getSkeleton() != null) {
        ChromosomeLocator chromosomeLocator =
            new ChromosomeLocator(ChromosomeLocator.Source.SKELETON, themePath);
        ComponentRenderDependencies skelCd = group.getSkeleton();
        renderer.render(skelCd, tagRenderer, writer, request, chromosomeLocator, renderedTags);
      }

      if (group.getSkin() != null) {
        ChromosomeLocator chromosomeLocator =
            new ChromosomeLocator(ChromosomeLocator.Source.SKIN, themePath);
        ComponentRenderDependencies skinCd = group.getSkin();
        renderer.render(skinCd, tagRenderer, writer, request, chromosomeLocator, renderedTags);
      }

      ControlContext.removeContextFromRequest(tpc, request);
    }

    // Render the window and extension dependencies.
    renderWindows(laf, tagRenderer, writer, request, renderedTags);
    renderExtensions(tagRenderer, writer, request, renderedTags);
  }

  public void renderWindows(final LookAndFeel laf, final TagRenderer tagRenderer,
      final Writer writer, final HttpServletRequest request, final Set<Object> renderedTags)
      throws IOException {

    // Render the dependencies for the windows.
    for (WindowGroup group : windows) {
      // A null theme name skips the context switch but is still passed into the SKIN locator.
      String themeName = group.getThemeName();

      // Change the themePresentationContext for the given theme if
      // themeName is defined.
      ThemePresentationContext tpc = null;
      if (themeName != null) {
        Theme theme = laf.getRenderingTheme(themeName);
        tpc = (ThemePresentationContext) theme.getCachedPresentationContext();
        // Only a non-null context is bound, and the same check guards its removal below.
        if (tpc != null) {
          ControlContext.setContextInRequest(tpc, request);
        }
      }

      // Expose the instance label in the request while rendering,
      // and remove it when we are done.
      String instanceLabel = group.getInstanceLabel();
      if (instanceLabel != null) {
        // The label is visible only while this window renders and is removed afterwards, so a
        // window without a label never sees the previous one.
        request.setAttribute(INSTANCE_LABEL_KEY, instanceLabel);
      }

      // Render the windows using the proper theme for the
      // ChromosomeLocator.
      ComponentRenderDependencies window = group.getWindow();
      ChromosomeLocator chromosomeLocator =
          new ChromosomeLocator(ChromosomeLocator.Source.SKIN, themeName);
      renderer.render(window, tagRenderer, writer, request, chromosomeLocator, renderedTags);

      // Clean up context used for themeName, if any was set.
      if (tpc != null) {
        ControlContext.removeContextFromRequest(tpc, request);
      }

      if (instanceLabel != null) {
        request.removeAttribute(INSTANCE_LABEL_KEY);
      }
    }
  }

  public void renderExtensions(final TagRenderer tagRenderer, final Writer writer,
      final HttpServletRequest request, final Set<Object> renderedTags) throws IOException {
    // Extensions render last and take no locator.
    renderer.render(extensions, tagRenderer, writer, request, null, renderedTags);
  }

  public void reset() {
    // Allowed only before loading. Clears delegate, skeleton and skin; internal tags, themes,
    // windows and extensions stay.
    assertNotLoaded();
    resetInternal();
  }

  private ThemeGroup getThemeGroup(String themeName) {
    ThemeGroup group = null;

    // Null and empty names yield null; a new name creates a group and stores it under that name.
    if (themeName != null && themeName.length() > 0) {
      group = themes.get(themeName);
      if (group == null) {
        group = new ThemeGroup(themeName);
        themes.put(themeName, group);
      }
    }

    return group;
  }

  /**
   * Fail if the internal state of the object is loaded and it is no longer appropriate to add
   * dependencies to this object.
   */
  private void assertNotLoaded() {
    // Loading is one-way: nothing resets isLoaded, so after the first read every mutator fails
    // here.
    if (isLoaded) {
      String err = NetUIxExceptionTextFormatterFactory.getFormatter().aggregateDependenciesAfterLoad();
      throw new IllegalStateException(err);
    }
  }

  /**
   * Aggregates the added {@link ComponentRenderDependencies} objects after the caller invokes
   * getTagsByName or getUniqueTagNames() method. Marks the aggregate dependencies as fully loaded.
   */
  private void ensureLoaded() {

    // Merge order matches render order: internal, skeleton, skin, each theme's skeleton then skin,
    // windows, extensions.
    if (!isLoaded) {

      if (internal != null) {
        add(internal);
      }

      if (skeleton != null) {
        add(skeleton);
      }

      if (skin != null) {
        add(skin);
      }

      if (themes != null) {
        for (ThemeGroup group : themes.values()) {
          if (group.getSkeleton() != null) {
            add(group.getSkeleton());
          }

          if (group.getSkin() != null) {
            add(group.getSkin());
          }
        }
      }

      if (windows != null) {
        for (WindowGroup group : windows) {
          add(group.getWindow());
        }
      }

      if (extensions != null) {
        add(extensions);
      }

      // Set after merging so later reads reuse delegate without merging again.
      isLoaded = true;
    }
  }

  /**
   * Add the tags of a ComponentRenderDependencies object to the delegate.
   * 
   * @param crd The ComponentRenderDependencies object to add
   */
  private void add(ComponentRenderDependencies crd) {
    // A null collection is skipped.
    if (crd != null) {
      Set<String> tagNames = crd.getUniqueTagNames();
      for (String tagName : tagNames) {
        List<Tag> tags = crd.getTagsByName(tagName);
        delegate.addAll(tagName, tags);
      }
    }
  }

  /**
   * Reset internal state to initial state.
   */
  private void resetInternal() {
    // A fresh delegate drops any merged tags; isLoaded is left untouched.
    delegate = new RenderDependenciesImpl();
    skeleton = null;
    skin = null;
  }

  /**
   * ThemeGroup corresponds to a theme as specified by a caller of this class.
   */
  static private class ThemeGroup {

    private String name;

    private ComponentRenderDependencies skeleton;
    private ComponentRenderDependencies skin;

    public ThemeGroup(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public ComponentRenderDependencies getSkeleton() {
      return skeleton;
    }

    public ComponentRenderDependencies getSkin() {
      return skin;
    }

    public void setSkeleton(ComponentRenderDependencies crd) {
      this.skeleton = crd;
    }

    public void setSkin(ComponentRenderDependencies crd) {
      this.skin = crd;
    }
  }

  /**
   * WindowGroup corresponds to a window as specified by a caller of this class.
   */
  static private class WindowGroup {

    private String themeName;
    private String instanceLabel;

    private ComponentRenderDependencies window;

    public WindowGroup(String themeName) {
      this.themeName = themeName;
    }

    public String getThemeName() {
      return themeName;
    }

    public ComponentRenderDependencies getWindow() {
      return window;
    }

    public void setWindow(ComponentRenderDependencies crd) {
      this.window = crd;
    }

    public String getInstanceLabel() {
      return instanceLabel;
    }

    public void setInstanceLabel(String instanceLabel) {
      this.instanceLabel = instanceLabel;
    }
  }

}
