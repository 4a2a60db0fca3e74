package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IRenderDependencyTag;
import com.bea.wsrp.model.markup.IScriptFragment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The dependenciesContext of a getRenderDependencies answer: the tags for the page head and the
 * scripts for page event handlers.
 */
public class DependenciesContextImpl extends DomBean {
    private static final String[] ORDER = {"tags", "scripts", "extensions"};

    public DependenciesContextImpl(DomBean parent) {
        super(parent, "dependenciesContext", ORDER);
    }

    /**
     * The tags in their order; empty when there are none. Changing a tag changes this context.
     */
    public List<IRenderDependencyTag> getTags() {
        List<IRenderDependencyTag> tags = new ArrayList<IRenderDependencyTag>();
        for (Element tag : getChildren("tags")) {
            // Each view wraps the tags element itself, not a copy.
            tags.add(new RenderDependencyTagImpl(tag));
        }
        return tags;
    }

    /**
     * Replaces the tags by copies of the given ones; null removes all.
     */
    public void setTags(List<IRenderDependencyTag> tags) {
        // The given list is copied before the old tags are removed, and each tag is read only
        // after that removal.
        List<IRenderDependencyTag> copies = tags == null
            ? new ArrayList<IRenderDependencyTag>(0) : new ArrayList<IRenderDependencyTag>(tags);
        removeChildren("tags");
        for (IRenderDependencyTag tag : copies) {
            // The copy gets the name, every attribute and the text of the given tag.
            RenderDependencyTagImpl copy = addTag(tag.getName());
            for (String name : tag.getAttributeNames()) {
                copy.setAttribute(name, tag.getAttribute(name));
            }
            copy.setText(tag.getText());
        }
    }

    public RenderDependencyTagImpl addTag(String name) {
        // Each call appends a new tags element after the existing ones and before scripts and
        // extensions.
        RenderDependencyTagImpl tag = new RenderDependencyTagImpl(addChild("tags"));
        tag.setName(name);
        return tag;
    }

    /**
     * The script fragments in their order; empty when there are none.
     */
    public List<IScriptFragment> getScripts() {
        List<IScriptFragment> scripts = new ArrayList<IScriptFragment>();
        for (Element script : getChildren("scripts")) {
            scripts.add(new ScriptFragmentImpl(script));
        }
        return scripts;
    }

    /**
     * Replaces the script fragments by copies of the given ones; null removes all.
     */
    public void setScripts(List<IScriptFragment> scripts) {
        List<IScriptFragment> copies = scripts == null
            ? new ArrayList<IScriptFragment>(0) : new ArrayList<IScriptFragment>(scripts);
        removeChildren("scripts");
        for (IScriptFragment script : copies) {
            ScriptFragmentImpl copy = addScriptFragment();
            for (String handler : script.getEventHandlerNames()) {
                // Fragments are copied per handler in the order the source gives them.
                for (String fragment : script.getScriptFragments(handler)) {
                    copy.addScriptFragment(handler, fragment);
                }
            }
        }
    }

    public ScriptFragmentImpl addScriptFragment() {
        // Each call adds a new scripts element after the existing ones and before extensions.
        return new ScriptFragmentImpl(addChild("scripts"));
    }
}
