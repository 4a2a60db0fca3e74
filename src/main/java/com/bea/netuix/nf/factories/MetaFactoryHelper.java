/*
 * Applies a UIControlProperty's string value to a control instance by finding a one-argument void
 * setter through reflection and calling it. setProperty first calls ensureSetterMethod, which
 * fills in the property's method and converted parameter value once. findSetter looks up the
 * setter and its parameter kind, and the result is kept in a static map keyed by class name and
 * property name, so later lookups for the same pair skip reflection. Only String, boolean and int
 * setter parameters are converted; the three marker objects at the bottom tag which conversion
 * applies.
 */
package com.bea.netuix.nf.factories;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.util.Pair;
import com.bea.p13n.util.debug.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves and invokes the property setters used to apply UIControl properties to control instances.
 */
class MetaFactoryHelper
{
    private static final Debug debug = Debug.getInstance(MetaFactoryHelper.class);

    /**
     * The property is resolved against the runtime class of the control, then applied. When no
     * method or no value could be resolved, the call returns without invoking anything. An
     * IllegalAccessException, or an exception thrown by the setter, is caught here and not
     * rethrown, so the caller sees a normal return.
     */
    static void setProperty(Object control, UIControlProperty controlProperty) {

        if ( debug.ON )
            debug.out("handle attribute on control (" + control.getClass().getName() + ") name: " + controlProperty.getPropertyName() + " value: " + controlProperty.getPropertyValue());

        ensureSetterMethod(control.getClass(), controlProperty);

        Object obj = controlProperty.getParamValue();
        Method propertyMethod = controlProperty.getPropertyMethod();

        if ((obj == null) || (propertyMethod == null)) {
            return;
        }

        try {
            propertyMethod.invoke(control, obj);
        }
        catch (IllegalAccessException e) {
        }
        catch (InvocationTargetException e) {
        }
    }

    /**
     * Resolution happens once per property object: once both fields are set, the work is done. The
     * cached pair records only the method and its parameter kind, so the value is converted from
     * this property's own string each time a property is resolved.
     */
    protected static void ensureSetterMethod(Class controlClass, UIControlProperty controlProperty)
    {
        // if it's already determined, just return
        if ( (controlProperty.getParamValue() != null) && (controlProperty.getPropertyMethod() != null) ) {
            return;
        }

        // otherwise find it the long way
        Pair<Method, Object> pair = null;

        String key = createMethodKey(controlClass.getName(), controlProperty.getPropertyName());
        synchronized( uiControlMethodCache) {
            pair = uiControlMethodCache.get(key);
        }
        if ( pair == null ) {
            // On a miss the reflective search runs; the map itself is only read and written while
            // holding its own lock.
            pair = findSetter(controlClass, controlProperty);

            if (pair == null)
                return;

            synchronized( uiControlMethodCache ) {
                uiControlMethodCache.put(key, pair);
            }
        }

        Method method = pair.first;
        Object type = pair.second;
        Object param = null;

        String attrValue = controlProperty.getPropertyValue();

        // Chooses the conversion by marker identity. Example: an int setter with value "12" gets
        // Integer 12, while a non-numeric string makes new Integer throw NumberFormatException.
        // The last branch also handles a null type, which is what findSetter stores when nothing
        // matched: the method stays null, and new Boolean yields true only for "true" in any case,
        // false otherwise.
        if (type == STRING) {
            param = attrValue;
        }
        else if (type == INT) {
            param = new Integer(attrValue);
        }
        else {
            param = new Boolean(attrValue);
        }

        controlProperty.setPropertyMethod(method);
        controlProperty.setParamValue(param);
    }

    /**
     * Scans the class's public methods, inherited ones included, from last to first for set<Name>
     * returning void with one parameter. The first such method taking String, boolean or int ends
     * the scan; a matching name with any other parameter type is logged and skipped. A Pair is
     * always returned, holding two nulls when nothing matched, so a missing setter is cached too
     * and not searched for again.
     */
    private static Pair<Method, Object> findSetter(Class controlClass, UIControlProperty controlProperty)
    {
        String name = controlProperty.getPropertyName();

        Method[] methods = controlClass.getMethods();

        String setter = propertyMethodName("set", name);

        // return value for this method, null if not found
        Method theMethod = null;
        Object theType = null;

        int i;
        for (i = methods.length-1; i >= 0; i--) {
            if (methods[i].getName().equals(setter) && methods[i].getReturnType() == Void.TYPE) { // name is 'set...' and returns void
                Class[] params = methods[i].getParameterTypes();

                if (params.length == 1) { // takes a single param
                    if (params[0] == String.class) {
                        theMethod = methods[i];
                        theType = STRING;
                        break;
                    }
                    else if (params[0] == Boolean.TYPE) {
                        theMethod = methods[i];
                        theType = BOOLEAN;
                        break;
                    }
                    else if (params[0] == Integer.TYPE) {
                        theMethod = methods[i];
                        theType = INT;
                        break;
                    }
                    else {
                        NetUIxLoggerFactory.getLogger().metaFactoryHelper_unsupportedPropertyType(params[0].getName());
                    }
                }
            }
        }

        // The loop leaves i at -1 only when it ran to the end without a break.
        if ( i == -1 ) {
            // setter not found
            NetUIxLoggerFactory.getLogger().metaFactoryHelper_noSetterForProperty(name);
        }

        // use Object so that it can be cached
        return new Pair(theMethod, theType);
    }

    /**
     * Example: class "a.Foo" and property "title" give the key "a.Foo.title".
     */
    static String createMethodKey( String className, String methodName )
    {
        StringBuilder buffer = new StringBuilder(className);
        buffer.append('.');
        buffer.append(methodName);
        return buffer.toString();
    }

    /**
     * Example: prefix "set" and "title" give "setTitle"; an empty property name makes charAt(0)
     * throw StringIndexOutOfBoundsException.
     */
    private static String propertyMethodName(String prefix, String prop) {
        return prefix + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
    }

    // -----------------------------------------------------------------------------
    // Private Variables
    // -----------------------------------------------------------------------------

    private static final Map<String, Pair<Method, Object>> uiControlMethodCache = new HashMap<>(83);
    /**
     * Identity markers for the setter's parameter kind; they are compared with == and carry no
     * data.
     */
    private static final Object STRING = new Object();
    private static final Object INT = new Object();
    private static final Object BOOLEAN = new Object();
}
