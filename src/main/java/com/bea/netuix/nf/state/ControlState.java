/*
 * Defines an ordered bag of state objects for a control, with a default implementation. The
 * implementation keeps the objects in a list that it creates on the first add. It compares two
 * bags element by element, in order.
 */
package com.bea.netuix.nf.state;

import com.bea.netuix.servlets.controls.window.WindowMode;

import java.util.ArrayList;
import java.util.List;

public interface ControlState {

    public void addStateElement(Object object);

    public void clear();

    public List<Object> getStateElements();

    /*
    * Compare the contents of the state bags,
    * order is important.
    * Returns true if they are the same.
    */
    public boolean compare(ControlState controlState);

    /**
     * stateElements stays null until the first addStateElement call.
     */
    public class ControlStateImpl implements ControlState {

        private List<Object> stateElements;

        public void addStateElement(Object object) {
            if (stateElements == null) {
                stateElements = new ArrayList<>();
            }
            stateElements.add(object);
        }

        /**
         * Empties the list but keeps it. After this, getStateElements returns an empty list rather
         * than null, so comparing with a bag that was never filled returns false.
         */
        public void clear() {
            if (stateElements != null) {
                stateElements.clear();
            }
        }

        /**
         * Returns the internal list, not a copy, or null if nothing was ever added.
         */
        public List<Object> getStateElements() {
            return stateElements;
        }

        /**
         * A null argument gives false, two null lists give true, and exactly one null list gives
         * false.
         */
        public boolean compare(ControlState controlState) {
            if (controlState == null) {
                return false;
            } else if (stateElements == null && controlState.getStateElements() == null) {
                return true;
            } else if (stateElements != null && controlState.getStateElements() != null) {
                return compareLists(stateElements, controlState.getStateElements());
            } else {
                return false;
            }
        }

        /**
         * Lists of different sizes are unequal. Otherwise, each element of list2 is compared with
         * equals against list1's element at the same index, and two nulls count as equal. For
         * example, [a, null] against [a, null] gives true, while [a] against [a, b] gives false.
         */
        private boolean compareLists(List<Object> list1, List<Object> list2) {
            if (list1.size() == list2.size()) {
                for (int i = 0; i < list2.size(); i++) {
                    Object element1 = list2.get(i);
                    Object element2 = list1.get(i);
                    // The WindowMode branch performs the same null-aware equals test as the
                    // general branch.
                    if (element1 instanceof WindowMode) {
                        WindowMode windowMode1 = (WindowMode) element1;
                        WindowMode windowMode2 = (WindowMode) element2;
                        if ((windowMode1 != null && !windowMode1.equals(windowMode2)) || (windowMode1 == null && windowMode2 != null)) {
                            return false;
                        }
                    } else {
                        if ((element1 != null && !element1.equals(element2)) || (element1 == null && element2 != null)) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

}
