package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.ModeDescriptor;
import com.bea.netuix.servlets.manager.StateDescriptor;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startedAppReadsItsConfigurationDescriptors() throws Exception {
        assertEquals(200, PortalServer.get("/index.portal").status);
        AppDescriptor descriptor = AppDescriptor.getInstance();

        StateDescriptor normal = descriptor.getStateDescriptor(
            Collections.enumeration(Collections.singletonList(Locale.ENGLISH)), "normal");
        assertEquals("normal", normal.getName());
        StateDescriptor minimized = descriptor.getStateDescriptor(
            Collections.enumeration(Collections.singletonList(Locale.ENGLISH)), "minimized");
        assertEquals("Minimize", minimized.getActivateAltText());
        ModeDescriptor view = descriptor.getModeDescriptor(
            Collections.enumeration(Collections.singletonList(Locale.ENGLISH)), "view");
        assertNotNull(view);
        assertEquals("view", view.getName());
    }

    @Test
    void launcherExitsWithAnErrorWhenItsPortIsTaken() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            Process launcher = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-D" + TomcatLauncher.PORT_PROPERTY + "=" + taken.getLocalPort(), TomcatLauncher.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                assertTrue(launcher.waitFor(3, TimeUnit.MINUTES));
                assertNotEquals(0, launcher.exitValue());
            } finally {
                launcher.destroy();
            }
        }
    }

    @Test
    void editedJspIsCompiledAgainAtOnce() throws Exception {
        ScratchPortal portal = ScratchPortal.start("jspedit", Collections.emptyMap(), null);
        try {
            assertTrue(new PortalServer.Client().get(portal.url("/hello.portlet")).body
                .contains("Hello from the hello portlet!"));
            Path jsp = ScratchPortal.dir("jspedit").resolve("portlets/hello/hello.jsp");
            String source = new String(Files.readAllBytes(jsp), StandardCharsets.UTF_8);
            Files.write(jsp, source.replace("Hello from", "Edited").getBytes(StandardCharsets.UTF_8));
            jsp.toFile().setLastModified(System.currentTimeMillis() + 2000);
            String html = new PortalServer.Client().get(portal.url("/hello.portlet")).body;
            assertTrue(html.contains("Edited the hello portlet!"), html);
        } finally {
            portal.stop();
        }
    }
}
