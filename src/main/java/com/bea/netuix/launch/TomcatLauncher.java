package com.bea.netuix.launch;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.ContextResource;

import com.bea.wsrp.producer.stub.StandInProducerServlet;

/**
 * Starts the portal web application in an embedded Tomcat: the host's part only. The port comes
 * from the system property <code>netuix.http.port</code> (default 8080; 0 picks a free port, which
 * is then written back to the property), the web application directory from
 * <code>netuix.webapp.dir</code> (default <code>src/main/webapp</code>), and the context path from
 * <code>netuix.context.path</code> (default <code>/portal</code>). The stand-in WSRP producer
 * runs in its own context, <code>/producer</code>. The web application finds a work manager
 * for forked rendering at <code>wm/Default</code> and the property set manager at
 * <code>ejb/PropertySetManager</code> in its naming context. A port that can't be bound fails
 * the start.
 */
public class TomcatLauncher {
    public static final String PORT_PROPERTY = "netuix.http.port";

    private final Tomcat tomcat = new Tomcat();

    public void start() throws LifecycleException {
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "8080"));
        // One directory per process id keeps launches running at the same time on one machine from
        // sharing Tomcat's work files.
        File baseDir = new File(System.getProperty("java.io.tmpdir"), "netuix-tomcat." + ProcessHandle.current().pid());
        tomcat.setBaseDir(baseDir.getAbsolutePath());
        tomcat.setPort(port);
        // getConnector() creates the default connector on the port just set; without it the server
        // would not listen.
        tomcat.getConnector();
        // Turns on naming so the resources added below are bound in the web application's naming
        // context.
        tomcat.enableNaming();
        String webappDir = new File(System.getProperty("netuix.webapp.dir", "src/main/webapp")).getAbsolutePath();
        Context context = tomcat.addWebapp(System.getProperty("netuix.context.path", "/portal"), webappDir);
        // Lets the web application load classes from the launcher's class path.
        context.setParentClassLoader(TomcatLauncher.class.getClassLoader());
        // files edited while the portal runs are seen at once (development mode reloads them)
        StandardRoot resources = new StandardRoot(context);
        resources.setCachingAllowed(false);
        context.setResources(resources);
        // and JSPs are checked for changes on every request
        context.addLifecycleListener(event -> {
            // The jsp servlet is defined only once the context is configured, so the parameter is
            // added on CONFIGURE_START rather than here.
            if (Lifecycle.CONFIGURE_START_EVENT.equals(event.getType())) {
                ((Wrapper) context.findChild("jsp")).addInitParameter("modificationTestInterval", "0");
            }
        });
        // BeanFactory builds the named type as a plain bean for the lookup.
        context.getNamingResources().addResource(resource("wm/Default", "commonj.work.ExecutorWorkManager",
            "org.apache.naming.factory.BeanFactory"));
        context.getNamingResources().addResource(resource("ejb/PropertySetManager",
            "com.bea.p13n.property.PropertySetManagerHome", "com.bea.p13n.property.PropertySetManagerHomeFactory"));

        // A null docBase gives a context with no static files; the servlet takes every path under
        // /producer.
        Context producer = tomcat.addContext("/producer", null);
        Tomcat.addServlet(producer, "producer", new StandInProducerServlet());
        producer.addServletMappingDecoded("/*", "producer");
        tomcat.start();
        // A connector that failed to bind reports a negative local port instead of making start
        // throw.
        if (getPort() < 0) {
            stop();
            throw new LifecycleException("The portal could not listen on port " + port);
        }
        // Written after start, so with port 0 the property holds the port actually bound, e.g.
        // 54321, not 0.
        System.setProperty(PORT_PROPERTY, String.valueOf(tomcat.getConnector().getLocalPort()));
    }

    private static ContextResource resource(String name, String type, String factory) {
        ContextResource resource = new ContextResource();
        resource.setName(name);
        resource.setType(type);
        resource.setProperty("factory", factory);
        return resource;
    }

    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    public void stop() throws LifecycleException {
        tomcat.stop();
        // destroy follows stop to release what start allocated.
        tomcat.destroy();
    }

    public static void main(String[] args) throws Exception {
        TomcatLauncher launcher = new TomcatLauncher();
        launcher.start();
        System.out.println("Portal started on port " + launcher.getPort());
        // Blocks the main thread until the server is told to shut down.
        launcher.tomcat.getServer().await();
    }
}
