package com.bea.netuix.servlets.controls.application.laf;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of ComponentRenderDependencies.
 * @exclude
 */
public class RenderDependenciesImpl implements ComponentRenderDependencies, Serializable {
    // One list per unique tag name; insertion order of names and tags is preserved
    private Map<String, List<Tag>> tags = new LinkedHashMap<String, List<Tag>>();

    /**
     * Return all unique tag names currently in this object (unmodifiable)
     *
     * @return Set of unique tag names
     */
    public Set<String> getUniqueTagNames() {
        return Collections.unmodifiableSet(tags.keySet());
    }

    /**
     * Returns List of Tag objects keyed by tagName. To query an unknown tagName will return an
     * empty unmodifiable List. Note that order is preserved with earlier indexes or previously
     * added items.(unmodifiable)
     *
     * @param name Name of tag to query for
     *
     * @return List object containing all Tag instances added for this tag name, or null when
     *         name is null
     */
    public List<Tag> getTagsByName(final String name) {
        // A null name gives null and an unknown name an empty list. A known name gives a read-only
        // view of the live list, so later additions show through it.
        List<Tag> tagList = null;
        if (name != null) {
            tagList = tags.get(name);
            if (tagList == null) {
                tagList = Collections.emptyList();
            }
            else {
                tagList = Collections.unmodifiableList(tagList);
            }
        }
        return tagList;
    }

    /**
     * Add an individual RenderTag, keyed by its name, to this object. Duplicates are ignored.
     *
     * @param tag tag to add.
     *
     * @see Tag#equals(Object)
     */
    public void addTag(final Tag tag) {
        // Null tags are ignored. Duplicates are found with contains, so Tag.equals decides, at one
        // linear scan per add.
        if (tag != null) {
            final String name = tag.getName();
            List<Tag> likeTags = tags.get(name);
            if (likeTags == null) {
                likeTags = newTagList();
                tags.put(name, likeTags);
            }
            if (!likeTags.contains(tag)) {
                likeTags.add(tag);
            }
        }
    }

    /**
     * Bulk add of like objects. Useful after processing individual entries, when the results
     * need to be added to the master list.
     *
     * @param tagName To add entries under
     * @param tagList tagList to add. Duplicates are ignored.
     */
    protected void addAll(final String tagName, final List<Tag> tagList) {
        // A null name or list makes the whole call a no-op.
        if ((tagName != null) && (tagList != null)) {
            List<Tag> masterList = tags.get(tagName);
            if (masterList == null) {
                masterList = newTagList();
                tags.put(tagName, masterList);
            }

            for (Iterator<Tag> it = tagList.iterator(); it.hasNext();) {
                final Tag tag = it.next();
                // The check runs against the growing master list, so duplicates inside tagList
                // itself are also added only once.
                if (!masterList.contains(tag)) {
                    masterList.add(tag);
                }
            }
        }
    }

    /**
     * A LinkedList keeps tags in the order they were first added.
     */
    private List<Tag> newTagList() {
        return new LinkedList<Tag>();
    }
}
