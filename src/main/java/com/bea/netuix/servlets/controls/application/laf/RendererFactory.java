/*
 * Keeps a per-request stack of renderer factories so that nested rendering can switch to another
 * factory and then restore the enclosing one. The stack is a LinkedList stored as an attribute of
 * the UIContext's servlet request and created lazily on first access, so all contexts sharing one
 * request share one stack. Callers push before rendering with a factory, read the head with
 * getCurrentRendererFactory, and pop afterwards; each push needs a matching pop or the wrong
 * factory stays current.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIContext;

import java.io.Serializable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * Renderer Factory
 * @exclude
 */
abstract public class RendererFactory implements Serializable {
    private static final String KEY_RENDERER_FACTORY_STACK =
        RendererFactory.class.getName() + ".renderer-factory-stack";

    public abstract ControlRenderer getControlRenderer();

    public abstract FeatureRenderer getFeatureRenderer();

    public static void pushRendererFactory(final RendererFactory rendererFactory,
                                           final UIContext context) {
        // A null factory is not pushed, so a following pop removes the enclosing factory rather
        // than a null entry.
        if (rendererFactory != null) {
            LinkedList<RendererFactory> stack = getRendererFactoryStack(context);
            stack.addFirst(rendererFactory);
        }
    }

    public static void popRendererFactory(final UIContext context) {
        LinkedList<RendererFactory> stack = getRendererFactoryStack(context);
        // Popping an empty stack does nothing rather than throwing.
        if (stack.size() > 0) {
            stack.removeFirst();
        }
    }

    public static RendererFactory getCurrentRendererFactory(final UIContext context) {
        LinkedList<RendererFactory> stack = getRendererFactoryStack(context);
        // An empty stack means nothing has been pushed for this request, so this fails fast with
        // IllegalStateException instead of returning null.
        if (!stack.isEmpty()) {
            RendererFactory currentRendererFactory = stack.getFirst();
            return currentRendererFactory;
        }
        else {
            final String err =
                NetUIxExceptionTextFormatterFactory.getFormatter().rendererFactoryNotReady();
            throw new IllegalStateException(err);
        }
    }

    /**
     * Copies the RendererFactory stack of the source context into the request of the destination
     * context, so that rendering there starts from the same stack without sharing it.
     *
     * @param source context whose stack is copied
     * @param destination context whose request receives the copy
     */
    public static void cloneRendererFactoryStack(final UIContext source,
                                                 final UIContext destination) {
        LinkedList<RendererFactory> sourceStack = getRendererFactoryStack(source);
        // LinkedList.clone is shallow, so the factories themselves are shared, but later pushes or
        // pops on either side do not affect the other. Any stack already on the destination
        // request is replaced.
        Object clone = sourceStack.clone();
        HttpServletRequest destinationRequest = destination.getServletRequest();
        destinationRequest.setAttribute(KEY_RENDERER_FACTORY_STACK, clone);
    }

    private static LinkedList<RendererFactory> getRendererFactoryStack(final UIContext context) {
        HttpServletRequest request = context.getServletRequest();
        LinkedList<RendererFactory> stack =
            (LinkedList<RendererFactory>) request.getAttribute(KEY_RENDERER_FACTORY_STACK);
        if (stack == null) {
            stack = new LinkedList<RendererFactory>();
            request.setAttribute(KEY_RENDERER_FACTORY_STACK, stack);
        }
        return stack;
    }
}
