package com.bea.portlet;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.servlet.ServletRequest;

/**
 * Per-request stack of URL compression settings. Code that builds URLs which must not be
 * compressed pushes a context, disables compression on it and pops it when done:
 * <pre>
 * UrlCompressionContext.push(request).setUrlCompressionDisabled(true);
 * try { ... } finally { UrlCompressionContext.pop(request); }
 * </pre>
 * {@link GenericURL} asks {@link #isUrlCompressionDisabled(ServletRequest)} before it compresses.
 */
public class UrlCompressionContext {
    /** Request attribute that holds the stack. */
    private static final String STACK_ATTRIBUTE = UrlCompressionContext.class.getName() + ".stack";

    /**
     * The setting may be changed after the push; it counts only while this context is on top of
     * the stack.
     */
    private boolean urlCompressionDisabled;

    private UrlCompressionContext(boolean urlCompressionDisabled) {
        this.urlCompressionDisabled = urlCompressionDisabled;
    }

    /**
     * Pushes a new context onto the request's stack. It starts with the setting of the context
     * below it, so a nested push does not turn compression back on by itself.
     * @return the new context, now the current one
     */
    public static UrlCompressionContext push(ServletRequest request) {
        Deque<UrlCompressionContext> stack = getStack(request, true);
        UrlCompressionContext current = stack.peek();
        // A nested context copies the one below, so an outer disabled setting holds inside it
        // unless the inner one is set to false explicitly.
        UrlCompressionContext context =
            new UrlCompressionContext(current != null && current.urlCompressionDisabled);
        stack.push(context);
        return context;
    }

    /**
     * Removes the current context; the one below it, if any, applies again. Popping an empty
     * stack does nothing.
     */
    public static void pop(ServletRequest request) {
        Deque<UrlCompressionContext> stack = getStack(request, false);
        if (stack == null) {
            return;
        }
        // poll rather than pop, so an empty deque gives no exception.
        stack.poll();
        if (stack.isEmpty()) {
            // With the last context gone the attribute is removed, so isUrlCompressionDisabled
            // returns false again.
            request.removeAttribute(STACK_ATTRIBUTE);
        }
    }

    /**
     * @return true if the current context of the request disables compression; false when no
     * context was pushed
     */
    public static boolean isUrlCompressionDisabled(ServletRequest request) {
        Deque<UrlCompressionContext> stack = getStack(request, false);
        UrlCompressionContext current = (stack == null) ? null : stack.peek();
        return current != null && current.urlCompressionDisabled;
    }

    /**
     * Turns URL compression off (true) or on (false) while this context is the current one.
     */
    public void setUrlCompressionDisabled(boolean urlCompressionDisabled) {
        this.urlCompressionDisabled = urlCompressionDisabled;
    }

    @SuppressWarnings("unchecked")
    private static Deque<UrlCompressionContext> getStack(ServletRequest request, boolean create) {
        Object stack = request.getAttribute(STACK_ATTRIBUTE);
        // Any other object under the attribute name counts as no stack; with create it is
        // replaced.
        if (stack instanceof Deque) {
            return (Deque<UrlCompressionContext>) stack;
        }
        // Readers pass create=false, so asking never adds the attribute to the request.
        if (!create) {
            return null;
        }
        Deque<UrlCompressionContext> newStack = new ArrayDeque<UrlCompressionContext>();
        request.setAttribute(STACK_ATTRIBUTE, newStack);
        return newStack;
    }
}
