/*
 * Read access to render dependency tags, listed and looked up by tag name.
 */
package com.bea.netuix.servlets.controls.application.laf;

import java.util.List;
import java.util.Set;

public interface ComponentRenderDependencies {
   Set<String> getUniqueTagNames();

   List<Tag> getTagsByName(String tagName);
}
