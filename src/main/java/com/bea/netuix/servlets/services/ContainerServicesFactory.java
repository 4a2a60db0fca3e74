/*
 * Picks and builds the single IContainerServices instance when the class is first loaded, and
 * getContainerServices returns that same instance to every caller. The class name comes from a
 * system property if set, otherwise from the detected server type. Any exception while loading or
 * creating the class is logged and replaced by a DefaultContainerServices that carries the
 * exception.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.p13n.util.debug.Debug;

public class ContainerServicesFactory {
    private final static Debug debug = Debug.getInstance(ContainerServicesFactory.class);

    private static IContainerServices containerServices;

    //set up the container services as it is loaded
    static {
        //select the container services class
        try {
            String containerServicesClassName = System.getProperty(
                    IContainerServices.KEY_TO_CURRENT_CONTAINER_CLASS);
            // With no property set, coreEngine maps to TomcatContainerServices, weblogicLight to
            // LightContainerServices, and any other server type to the class named by the string
            // below.
            if (containerServicesClassName == null) {
                if (WebappServerDetector.getServerType() == WebappServerDetector.ServerType.coreEngine) {
                    containerServicesClassName = com.bea.netuix.servlets.services.TomcatContainerServices.class.getName();
                }
                else if (WebappServerDetector.getServerType() == WebappServerDetector.ServerType.weblogicLight) {
                    containerServicesClassName = LightContainerServices.class.getName();
                }
                else {
                    containerServicesClassName = 
                        "com.bea.netuix.servlets.services.WeblogicContainerServices";
                }
            }
            if (debug.ON) {
                debug.out("Creating container services: "+containerServicesClassName);
            }
            Class containerServicesClass = Class.forName(containerServicesClassName);

            // newInstance needs a public no-argument constructor, and the cast throws
            // ClassCastException for a class that does not implement IContainerServices; both
            // failures end in the catch below.
            containerServices = (IContainerServices) containerServicesClass.newInstance();
        }
        catch (Exception e) {
            NetUIxLoggerFactory.getLogger().logTaskException("",
                    "com.bea.netuix.servlets.services.ContainerServicesFactory", e);
            containerServices = new DefaultContainerServices(e);
        }
    }

    public static IContainerServices getContainerServices() {
        return containerServices;
    }
}
