package com.bea.netuix.nf;

import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.Portlet;

import java.util.List;

/**
 * Static helpers that walk a UIControl tree depth-first and test each control with a Finder.
 */
public class UIControlUtil {

    /**
     * This interface is used to determine which control is ultimately
     * chosen by a traversing method. Implementors need to determine which
     * control they are interested in and then fill in the <CODE>isThisIt</CODE>
     * method to return <CODE>true</CODE> when that control is found.
     */
    public interface Finder {
        boolean isThisIt(UIControl control);
    }

    /**
     * This class is stateful. It takes in a String, typically a definition
     * label, and uses that String to identify whether a discrete UIControl is of
     * the type and identity that need to be found.
     */
    public static class PageFinder implements Finder {
        /**
         * The label is compared with equals on the control's label. A null label never matches. A
         * matching control type whose label is null throws NullPointerException.
         */
        private String label;

        public PageFinder(String label) {this.label = label;}

        public boolean isThisIt(UIControl control) {
            // Only Page controls can match. Any other control returns false, so the traversal goes
            // on to its children.
            if (control != null && control instanceof Page) {
                String defLabel = ((Page) control).getDefinitionLabel();
                if (defLabel.equals(label)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches Book controls by definition label, under the same null rules as PageFinder.
     */
    public static class BookFinder implements Finder {
        private String label;

        public BookFinder(String label) {this.label = label;}

        public boolean isThisIt(UIControl control) {
            if (control != null && control instanceof Book) {
                String defLabel = ((Book) control).getDefinitionLabel();
                if (defLabel.equals(label)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches Portlet controls by definition label, so every instance built from one definition
     * matches.
     */
    public static class PortletByDefinitionFinder implements Finder {
        private String label;

        public PortletByDefinitionFinder(String label) {this.label = label;}

        public boolean isThisIt(UIControl control) {
            if (control != null && control instanceof Portlet) {
                String defLabel = ((Portlet) control).getDefinitionLabel();
                if (defLabel.equals(label)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches Portlet controls by instance label rather than definition label.
     */
    public static class PortletByInstanceFinder implements Finder {
        private String label;

        public PortletByInstanceFinder(String label) {this.label = label;}

        public boolean isThisIt(UIControl control) {
            if (control != null && control instanceof Portlet) {
                String defLabel = ((Portlet) control).getInstanceLabel();
                if (defLabel.equals(label)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Starting with {@code root}, all descendants are visited in a search of the first
     * control accepted by {@code finder}. The traversal continues until the match is
     * found or all descendents have been visited. If the latter, this method returns {@code null}.
     * If successful, the first matching descendant is returned.
     *
     * @param root   The {@code UIControl} to start the search from.
     * @param finder The {@code Finder} that decides which control matches.
     * @return {@code null} if a matching {@code UIControl} cannot be found.
     */
    public static UIControl findControlRecursive(UIControl root, Finder finder) {
        // A null root yields null, so the search accepts a null child.
        if (root == null) {
            return null;
        }

        // The parent is tested before its children (pre-order), so a matching ancestor wins over a
        // matching descendant. Among siblings, the lower index wins.
        if (finder.isThisIt(root)) {
            return root;
        }

        int size = root.getChildCount();
        for (int i = 0; i < size; i++) {
            // The first non-null result stops the search of the remaining siblings.
            UIControl foundIt = UIControlUtil.findControlRecursive(root.getChild(i), finder);
            if (foundIt != null) {
                return foundIt;
            }
        }

        return null;
    }

    /**
     * Starting with {@code root}, all descendants are visited and every control accepted by
     * {@code finder} is added to {@code foundControlls}. The search continues until all
     * descendants have been visited.
     *
     * @param root           The {@code UIControl} to start the search from.
     * @param finder         The {@code Finder} that decides which controls match.
     * @param foundControlls The List receiving the matching controls.
     */
    public static <T> void findControlsRecursive(UIControl root, Finder finder,
                                                 List<T> foundControlls) {
        // A null root adds nothing. The list must be non-null whenever some control matches.
        if (root == null) {
            return;
        }

        if (finder.isThisIt(root)) {
            // The cast is unchecked, so a wrong T shows up only as ClassCastException when the
            // caller reads the element. Matches are appended in pre-order.
            foundControlls.add((T) root);
        }

        int size = root.getChildCount();
        for (int i = 0; i < size; i++) {
            UIControlUtil.findControlsRecursive(root.getChild(i), finder, foundControlls);
        }
    }
}
