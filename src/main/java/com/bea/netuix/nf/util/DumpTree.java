package com.bea.netuix.nf.util;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is a diagnostic utility class used for dumping control tree structure.
 * Just call dumpControlTree with a valid UIControl and you'll get a dump of the
 * entire tree as a String.
 */
public class DumpTree {
   /**
    * Field types dumped when no attribute filter is given. String is matched by its Class object.
    * The primitives are matched by Class.toString(), which is "int" or "boolean" for those types.
    * Wrapper types such as Integer are not matched.
    */
   static private HashSet dumpedFields = new HashSet();

   // Identify which values we should print when dumping the tree
   static {
      dumpedFields.add(String.class);
      dumpedFields.add("int");
      dumpedFields.add("boolean");
   }

    /**
     * Returns "name : value" strings for the non-static fields of the object and of every
     * superclass, skipping null values. With attrNames set, fields of any type are matched by
     * name. A field hidden by a subclass field of the same name is listed twice.
     */
    private static String[] getAttributeValueStrings (Object control, Set attrNames) {
        Class c;
        ArrayList attrValues = new ArrayList();

        // Walk up the class tree and evaluate the String representation of all
        // non-static fields. An exception on a field is printed and that field
        // is skipped.
        for (c = control.getClass(); c != null; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                // Don't print static fields
                if (Modifier.isStatic(f.getModifiers()))
                    continue;

                // Save the current accessibility
                boolean save_accessibility = f.isAccessible();

                // Throwable is caught so that one unreadable field or a failing toString() only
                // drops that field instead of ending the dump.
                try {
                    // Force accessibility
                    f.setAccessible(true);

                    Class fieldType = f.getType();

                    if (attrNames == null) {
                      if (dumpedFields.contains(fieldType) || dumpedFields.contains(fieldType.toString())) {

                        // It's one of the values we want to know about
                        if (f.get(control) != null) // Don't include null elements
                           attrValues.add(f.getName() + " : " + f.get(control).toString());
                      }
                    } else {
                      // only dump objects who have keys we asked for
                      if (attrNames.contains(f.getName())) {
                        // It's one of the values we want to know about
                        if (f.get(control) != null) // Don't include null elements
                           attrValues.add(f.getName() + " : " + f.get(control).toString());
                      }
                    }
                } catch (Throwable e) {
                    // Don't worry about exceptions, just catch them
                    e.printStackTrace();
                } finally {
                    // Restores the original flag so the dump leaves no field accessible after it
                    // runs.
                    f.setAccessible(save_accessibility);
                }
            }
        }

        return (String[]) attrValues.toArray(new String[attrValues.size()]);
    }

    /**
     * Walks the control tree and returns a descriptive String of the elements
     * found. Note: this is the same as calling
     * &quot;dumpControlTree(root, &quot;&quot;, false, true)&quot;
     * 
     * @param root
     *            The root control where we begin tree processing
     * @return A dump of the control tree in a String format.
     */
    public static String dumpControlTree(UIControl root) {
        return dumpControlTree(root, "");
    }

    /**
     * Walks the control tree and returns a descriptive String of the elements
     * found. Note: this is the same as calling
     * &quot;dumpControlTree(root, spacing, false, true)&quot;
     * 
     * @param root
     *            The root control where we begin tree processing
     * @param spacing
     *            String of spaces prepended to each line of output text. This
     *            value can be &quot;&quot; to return a left-justified output.
     * @return A dump of the control tree in a String format.
     */
    public static String dumpControlTree(UIControl root, String spacing) {
        return dumpControlTree(root, spacing, false, true);
    }

    /**
     * Walks the control tree and returns a descriptive String of the elements
     * found. Note: this is the same as calling
     * &quot;dumpControlTree(root, &quot;&quot;, showAttributes, true)&quot;
     * 
     * @param root
     *            The root control where we begin processing.
     * @param showAttributes
     *            If true indicates that the attribute values should be printed
     *            for eac control node in the tree.
     * @return A dump of the control tree in a String format.
     */
    public static String dumpControlTree(UIControl root, boolean showAttributes) {
        return dumpControlTree(root, "", showAttributes, true);
    }

    /**
     * Walks the control tree and returns a descriptive String of the elements
     * found. Note: this is the same as calling
     * &quot;dumpControlTree(root, &quot;&quot;, showAttributes, showIdentity)&quot;
     * 
     * @param root
     *            The root control where we begin processing.
     * @param showAttributes
     *            If true indicates that the attribute values should be printed
     * for each control node in the tree.
     * @param showIdentity
     *            If true indicates that the system hash code identities should
     *            be printed for each control node in the tree.
     * @return A dump of the control tree in a String format.
     */
    public static String dumpControlTree(UIControl root, boolean showAttributes, boolean showIdentity) {
        return dumpControlTree(root, "", showAttributes, showIdentity);
    }
    

    /**
     * Walks the control tree and returns a descriptive String of the elements
     * found, filtering by control class if requested, and only showing
     * the listed attribute names if requested.
     * 
     * @param root
     *            The root control where we begin processing.
     * @param spacing
     *            String of spaces prepended to each line of output text. This
     *            value can be &quot;&quot; to return a left-justified output.
     * @param showAttributes
     *            If true indicates that the attribute values should be printed
     *            for eac control node in the tree.
     * @param showIdentity 
     *            If true indicates that the system hash code identities should
     *            be printed for each control node in the tree.
     * @param attributeNames
     *            Set of attribute names to show.  If null, all attributes are shown.
     * @param controlClasses
     *            Set of control classes to show the full tree for (spacing will
     *            be preserved).  If null, all classes are shown.
     * @return A dump of the control tree in a String format.
     */
    public static String dumpControlTree(UIControl root, String spacing, boolean showAttributes, boolean showIdentity, Set attributeNames, Set controlClasses) {
       // A null root still yields a separator and "control  : null", whatever the flags are.
       StringBuilder buf = new StringBuilder();

       if (root == null) {
          buf.append(spacing + "====\n" + spacing + "control  : null\n");
          return buf.toString();
       }
       
       // Show this node only if there is no class filter or its class is in the filter
       if (controlClasses == null || controlClasses.contains(root.getClass())) {
       
           // The separator and blank line appear only when extra detail is shown, so a plain dump
           // is one line per control.
           if (showAttributes || showIdentity) {
               buf.append(spacing + "====\n");   // A separator line
           }
           
           buf.append(spacing + "control  : " + root.getClass().getName() + "\n");
           
           if (showIdentity) {
               buf.append(spacing + "identity : " + System.identityHashCode(root) + "\n");
           }
    
           if (showAttributes) {
               String[] attrValues = getAttributeValueStrings(root, attributeNames);
    
               for (int i=0; i<attrValues.length; i++) {
                   buf.append(spacing + attrValues[i] + "\n");
               }
           }
    
           if (showAttributes || showIdentity) {
               buf.append("\n");   // Insert a blank line if we showed attributes or identity
           }
       }

       // Children are visited even when this node fails the class filter, so matching descendants
       // still appear at their own depth. Each level adds two spaces.
       for (Iterator iterator = root.getChildren(); iterator.hasNext();) {
          UIControl control = (UIControl) iterator.next();
          buf.append(dumpControlTree(control, spacing + "  ", showAttributes, showIdentity, attributeNames, controlClasses));
       }

       // Control data children come after all control children and are not subject to the
       // controlClasses filter.
       for (Iterator<UIControlData> dataItor = root.getControlDataChildrenIterator(); dataItor.hasNext();) {
          UIControlData data = dataItor.next();
          buf.append(dumpControlDataTree(data, spacing + "  ", showAttributes, showIdentity, attributeNames));
       }

       return buf.toString();
    }


    /**
     * Walks the control tree and returns a descriptive String of the elements
     * found.
     * 
     * @param root
     *            The root control where we begin processing.
     * @param spacing
     *            String of spaces prepended to each line of output text. This
     *            value can be &quot;&quot; to return a left-justified output.
     * @param showAttributes
     *            If true indicates that the attribute values should be printed
     *            for eac control node in the tree.
     * @param showIdentity
     *            If true indicates that the system hash code identities should
     *            be printed for each control node in the tree.
     * @return A dump of the control tree in a String format.
     */
    public static String dumpControlTree(UIControl root, String spacing, boolean showAttributes, boolean showIdentity) {
      // Null for both sets turns off the attribute and class filters.
      return dumpControlTree(root, spacing, showAttributes, showIdentity, (Set)null, (Set)null);
    }
    
    
    /**
     * A method to dump the UIControlData tree.
     */
    public static String dumpControlDataTree(UIControlData root, String spacing, boolean showAttributes, boolean showIdentity) {
      return dumpControlDataTree(root, spacing, showAttributes, showIdentity, null);             
    }
    
    /**
     * A method to dump the UIControlData tree, with a set of attribute names to filter by
     */
    public static String dumpControlDataTree(UIControlData root, String spacing, boolean showAttributes, boolean showIdentity, Set attrNames) {
       StringBuilder buf = new StringBuilder();

       // Unlike controls, control data always gets a separator and a trailing blank line. The root
       // must not be null, because getClass() is called on it.
       buf.append(spacing + "====\n" + spacing + "control data : " + root.getClass().getName() + "\n");
       
       if (showIdentity) {
           buf.append(spacing + "identity : " + System.identityHashCode(root) + "\n");
       }

       if (showAttributes) {
           String[] attrValues = getAttributeValueStrings(root, attrNames);

           for (int i=0; i<attrValues.length; i++) {
               buf.append(spacing + attrValues[i] + "\n");
           }
       }

       buf.append("\n");   // Insert a blank line

       for (Iterator<UIControlData> iterator = root.getChildrenIterator(); iterator.hasNext();) {
          UIControlData data = iterator.next();
          buf.append(dumpControlDataTree(data, spacing + "  ", showAttributes, showIdentity, attrNames));
       }

       return buf.toString();
    }

}
