package com.bea.netuix.servlets.controls.application.laf.genes;

import com.bea.netuix.laf.genes.ValueProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents the token replacement template used in Gene definitions.  A Gene
 * Template is compiled into a list of Slots.  These Slots are either dynamic values that
 * can be replaced during render time, or straight text.
 *
 */
public class Template {
    private static final String TOKEN_START = "${";
    private static final String TOKEN_END = "}";
    /**
     * A token is "${", then one or more characters other than "}", then "}". Group 1 is the name.
     * "${}" does not match and stays plain text.
     */
    private static final String TOKEN_REGEX = "\\$\\{([^\\}]+)}";
    private static final Pattern pattern = Pattern.compile(TOKEN_REGEX);
    
    /**
     * Text slots and value slots alternate, starting and ending with text. For example, "a${b}c"
     * gives [text "a", value "b", text "c"] and "" gives [text ""].
     */
    private Slot[] slots;
    
    /**
     * Constructor.
     * @param source the unprocessed source template
     */
    public Template(String source) {
        assert source != null;
        compile(source);
    }
    
    /**
     * Returns a string representation of the source template.
     */
    public String toString() {
        // This rebuilds the source exactly, with tokens written back as "${name}".
        StringBuilder buffer = new StringBuilder();
        for (Slot slot : slots) {
            slot.append(buffer);
        }
        return buffer.toString();
    }
    
    /**
     * Evaluates the source template using the given value provider and returns a string representation
     * of the evaluated result.  Each Slot is constructed so that if the value provider has a value,
     * the token is replaced with that value.  Otherwise, the token is retained (and no exception is thrown).
     * This method is protected against infinite loops caused by recursive definitions.
     * 
     * @param provider the value provider used to replace tokens
     * @param request the current request
     * @return a string representation of this template, with tokens replaced with values provided by the given resolver.
     */
    public String toString(ValueProvider provider, HttpServletRequest request) {
        assert provider != null;
        assert request != null;
        StringBuilder buffer = new StringBuilder();
        // Resolving a token can lead back to the gene being evaluated, for example x = "${y}" and
        // y = "${x}". That recursion ends in StackOverflowError, which is rethrown as
        // CircularReferenceEvaluationException.
        try {
        for (Slot slot : slots) {
            slot.append(buffer, provider, request);
        }
        } catch (StackOverflowError error) {
            throw new CircularReferenceEvaluationException(error);
        }
        return buffer.toString();
    }
    
    /**
     * Compiles the given raw template - breaking it into its Slot and value components.
     * @param source the raw template
     */
    private void compile(String source) {
        List<Slot> list = new LinkedList<Slot>();
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            String name = matcher.group(1);
            StringBuffer buffer = new StringBuffer();
            // An empty replacement copies the text since the previous match and drops the token
            // itself. That text may be empty: "${a}${b}" yields an empty text slot between the two
            // values.
            matcher.appendReplacement(buffer, "");
            Slot slot = new TextSlot(buffer.toString());
            list.add(slot);
            slot = new ValueSlot(name);
            list.add(slot);
        }
        StringBuffer buffer = new StringBuffer();
        // The tail after the last token always becomes the final text slot, even when empty, so
        // the slot array is never empty.
        matcher.appendTail(buffer);
        Slot slot = new TextSlot(buffer.toString());
        list.add(slot);
        assert list.size() > 0;
        slots = list.toArray(new Slot[list.size()]);
    }
    
    /**
     * Implemented to return a string representation of this slot.  The slot is either
     * a dynamic value, or a static Template text fragment.
     */
    private static interface Slot {
        /**
         * Returns a string representation of this slot.
         * 
         * @param buffer the buffer to append this slot to as a string
         */
        public void append(StringBuilder buffer);
        
        /**
         * Returns a string representation of this slot contributing to a larger template representation.
         * 
         * @param buffer the buffer to append this slot to as a string
         * @param provider the value provider used to resolve the string value of dynamic slots 
         */
        public void append(StringBuilder buffer, ValueProvider provider, HttpServletRequest request);
    }
    
    /**
     * Represents a fragment of text in the source template.
     */
    private static class TextSlot implements Slot {
        private String text;
        
        public TextSlot(String text) {
            this.text = text;
        }
        
        public void append(StringBuilder buffer) {
            buffer.append(text);
        }

		public void append(StringBuilder buffer, ValueProvider provider, HttpServletRequest request) {
			append(buffer);
		}
    }
    
    /**
     * Represents a dynamic value in the source template.
     */
    private static class ValueSlot implements Slot {
        private String name;
        private String token;
        
        public ValueSlot(String name) {
            this.name = name;
            this.token = TOKEN_START + name + TOKEN_END;
        }
        
        public void append(StringBuilder buffer) {
            buffer.append(token);
        }
        
        public void append(StringBuilder buffer, ValueProvider provider, HttpServletRequest request) {
            String value = provider.getValue(this.name, request);
            // Unresolved names are written back as the original token, not as an empty string.
            buffer.append((value != null) ? value : this.token);
        }
    }
}
