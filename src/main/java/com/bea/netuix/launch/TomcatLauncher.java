package com.bea.netuix.launch;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

/**
 * Starts the portal web application in an embedded Tomcat: the host's part only. The port comes
 * from the system property <code>netuix.http.port</code> (default 8080; 0 picks a free port, which
 * is then written back to the property), the web application directory from
 * <code>netuix.webapp.dir</code> (default <code>src/main/webapp</code>), and the context path from
 * <code>netuix.context.path</code> (default <code>/portal</code>).
 */
public class TomcatLauncher {
    public static final String PORT_PROPERTY = "netuix.http.port";

    private final Tomcat tomcat = new Tomcat();

    public void start() throws LifecycleException {
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "8080"));
        File baseDir = new File(System.getProperty("java.io.tmpdir"), "netuix-tomcat." + ProcessHandle.current().pid());
        tomcat.setBaseDir(baseDir.getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector();
        String webappDir = new File(System.getProperty("netuix.webapp.dir", "src/main/webapp")).getAbsolutePath();
        Context context = tomcat.addWebapp(System.getProperty("netuix.context.path", "/portal"), webappDir);
        context.setParentClassLoader(TomcatLauncher.class.getClassLoader());
        tomcat.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(tomcat.getConnector().getLocalPort()));
    }

    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    public void stop() throws LifecycleException {
        tomcat.stop();
        tomcat.destroy();
    }

    public static void main(String[] args) throws Exception {
        TomcatLauncher launcher = new TomcatLauncher();
        launcher.start();
        System.out.println("Portal started on port " + launcher.getPort());
        launcher.tomcat.getServer().await();
    }
}
