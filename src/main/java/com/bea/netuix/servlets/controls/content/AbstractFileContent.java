/*
 * Builds a single child control tree from the content URI at init time and renders it, or reports
 * a stored error instead. createTree clears old children and errors, asks the subclass's getTree
 * for a tree, sets the root's id and adds the root as a child. Failures there are recorded as
 * source URI and cause rather than thrown. beginRender checks that record before delegating to
 * normal rendering.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.NamingScope;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;

/**
 * This is the abstract class for files which implement the {@link NamingScope} interface.
 */
public abstract class AbstractFileContent extends AbstractJspContent implements NamingScope {
    private static final Debug debug = Debug
            .getInstance(AbstractFileContent.class);

    /**
     * Set together when createTree fails and cleared at its start; either one being non-null makes
     * beginRender raise instead of render.
     */
    private String errSource = null;
    private Throwable errCause = null;

    public AbstractFileContent() {
        super();
    }

    @Override
    protected void init() {
        super.init();
        createTree();
    }

    @Override
    public boolean beginRender(Writer writer) throws IOException, UIControlException {
        if (debug.ON) {
            debug.out("Begin Render");
            writer.write("<!-- BEGIN PORTLET CONTENT RENDER -->");
        }

        // A recorded error goes to raiseThrowable with the content URI and cause, and returning
        // false skips the normal render.
        if (errSource != null || errCause != null) {
            if (debug.ON) {
                debug.out("Error! " + errSource);
                NetUIxLoggerFactory.getLogger().logTaskException("beginRender", getClass().getName(), errCause);
            }
            super.raiseThrowable(errSource, errCause.getMessage(), errCause);
            return false;
        }
        else {
            return super.beginRender(writer);
        }
    }

    protected abstract UIControl getTree(String Uri) throws UIControlException;

    protected void createTree() {
        if (debug.isOn()) {
            debug.out("Inside create tree: id:" + getUniqueId());
        }
        // Clearing children and errors first means a repeated call replaces the previous tree and
        // error state.
        removeChildren();
        errSource = null;
        errCause = null;

        if (debug.isOn()) {
            debug.out("Creating tree for URI: " + getContentUri());
        }

        UIControl controlTree = null;
        try {
            controlTree = getTree(getContentUri());
        }
        catch (UIControlException e) {
            errSource = getContentUri();
            errCause = e;
            NetUIxLoggerFactory.getLogger().logTaskException("createTree", getClass().getName(), e);
        }

        if (controlTree != null) {
            // A Page root gets e_ plus its definition label, so label main gives e_main; any other
            // root gets c.
            if (controlTree instanceof Page) {
                Page page = (Page) controlTree;
                controlTree.setId("e_" + page.getDefinitionLabel());
            }
            else {
                controlTree.setId("c");
            }
            try {
                addChild(controlTree);
            }
            catch (Throwable e) {
                errSource = getContentUri();
                errCause = e;
                if (debug.ON) {
                    debug.out("errSource: " + errSource);
                    debug.out("errCause: " + errCause);
                    NetUIxLoggerFactory.getLogger().logTaskException("createTree", getClass().getName(), errCause);
                }
            }
        }
    }
}
