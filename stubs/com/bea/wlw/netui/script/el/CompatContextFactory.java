/*
 * Stand-in for the factory base class through which a web framework's expression language
 * offers extra named objects: a subclass builds its object from the variable resolver of the
 * expression being evaluated.
 */
package com.bea.wlw.netui.script.el;

import javax.servlet.jsp.el.VariableResolver;

/**
 * Builds the object an expression sees under the factory's name.
 */
public abstract class CompatContextFactory {

    /**
     * The object for the expression whose variables the resolver resolves; there
     * "pageContext" resolves to a {@link com.bea.wlw.netui.script.el.util.PageContextAttributeMap}.
     */
    public abstract Object getInstance(VariableResolver variableResolver);
}
