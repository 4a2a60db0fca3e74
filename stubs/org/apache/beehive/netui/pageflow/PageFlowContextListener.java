/*
 * Stand-in for the start-up listener of a web framework's page flow runtime: adds the named
 * objects of its configuration to the web app's JSP expression language.
 */
package org.apache.beehive.netui.pageflow;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import org.apache.beehive.netui.util.config.ConfigUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bea.wlw.netui.script.el.CompatContextFactory;
import com.bea.wlw.netui.script.el.util.PageContextAttributeMap;

/**
 * Declared in web.xml as a context listener. At start it adds, for each expression context of the
 * framework configuration ({@value ConfigUtil#CONFIG_RESOURCE}):
 * <pre>
 * &lt;netui-config&gt;
 *   &lt;expression-contexts&gt;
 *     &lt;expression-context&gt;
 *       &lt;context-name&gt;portal&lt;/context-name&gt;
 *       &lt;factory-class&gt;com.example.MyContextFactory&lt;/factory-class&gt;
 *     &lt;/expression-context&gt;
 *   &lt;/expression-contexts&gt;
 * &lt;/netui-config&gt;
 * </pre>
 * a resolver to the JSP expression language that answers the name with what the factory (a
 * {@link CompatContextFactory}, made with its public no-argument constructor) builds for the page
 * being evaluated. Faults are written to the servlet context log; a factory that cannot be made is
 * left out.
 */
public class PageFlowContextListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        ServletContext servletContext = event.getServletContext();
        try {
            NodeList contexts = ConfigUtil.readDocument()
                    .getElementsByTagNameNS("*", "expression-context");
            for (int i = 0; i < contexts.getLength(); i++) {
                String name = text((Element) contexts.item(i), "context-name");
                String className = text((Element) contexts.item(i), "factory-class");
                try {
                    CompatContextFactory factory = (CompatContextFactory) Class.forName(className,
                            true, servletContext.getClassLoader()).getConstructor().newInstance();
                    JspFactory.getDefaultFactory().getJspApplicationContext(servletContext)
                            .addELResolver(new ContextResolver(name, factory));
                } catch (Exception | LinkageError e) {
                    servletContext.log("Could not add the expression context " + name, e);
                }
            }
        } catch (Exception e) {
            servletContext.log("Could not read the expression contexts in "
                    + ConfigUtil.CONFIG_RESOURCE, e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    /**
     * Answers its name, as a top-level identifier of a JSP page, with its factory's object; the
     * factory's variable resolver gives "pageContext" as a {@link PageContextAttributeMap} and
     * any other name as the page's attribute in the nearest scope.
     */
    private static final class ContextResolver extends ELResolver {
        private final String name;
        private final CompatContextFactory factory;

        ContextResolver(String name, CompatContextFactory factory) {
            this.name = name;
            this.factory = factory;
        }

        private boolean resolves(ELContext context, Object base, Object property) {
            return base == null && name.equals(property)
                    && context.getContext(JspContext.class) instanceof PageContext;
        }

        public Object getValue(ELContext context, Object base, Object property) {
            if (!resolves(context, base, property)) {
                return null;
            }
            PageContext pageContext = (PageContext) context.getContext(JspContext.class);
            context.setPropertyResolved(true);
            return factory.getInstance(variable -> "pageContext".equals(variable)
                    ? new PageContextAttributeMap(pageContext) : pageContext.findAttribute(variable));
        }

        public Class<?> getType(ELContext context, Object base, Object property) {
            if (resolves(context, base, property)) {
                context.setPropertyResolved(true);
            }
            return null;
        }

        public void setValue(ELContext context, Object base, Object property, Object value) {
            if (resolves(context, base, property)) {
                throw new PropertyNotWritableException(name + " is read-only");
            }
        }

        public boolean isReadOnly(ELContext context, Object base, Object property) {
            if (resolves(context, base, property)) {
                context.setPropertyResolved(true);
                return true;
            }
            return false;
        }

        public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
            return null;
        }

        public Class<?> getCommonPropertyType(ELContext context, Object base) {
            return base == null ? String.class : null;
        }
    }
}
