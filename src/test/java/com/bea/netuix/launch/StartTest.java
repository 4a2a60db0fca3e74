/*
 * Checks what the portal loads and how the launcher fails. One test reads AppDescriptor after the
 * shared portal has served a page; the other runs TomcatLauncher in a JVM of its own on a port
 * that is already taken.
 */
package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.ModeDescriptor;
import com.bea.netuix.servlets.manager.StateDescriptor;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startedAppReadsItsConfigurationDescriptors() throws Exception {
        // The request starts the shared portal if needed, so the descriptor singleton read next
        // has been loaded.
        assertEquals(200, PortalServer.get("/index.portal").status);
        AppDescriptor descriptor = AppDescriptor.getInstance();

        StateDescriptor minimized = descriptor.getStateDescriptor(
            Collections.enumeration(Collections.singletonList(Locale.ENGLISH)), "minimized");
        assertEquals("Minimize", minimized.getActivateAltText());
        ModeDescriptor edit = descriptor.getModeDescriptor(
            Collections.enumeration(Collections.singletonList(Locale.ENGLISH)), "edit");
        assertEquals("Edit", edit.getActivateAltText());
    }

    @Test
    void launcherExitsWithAnErrorWhenItsPortIsTaken() throws Exception {
        // Binding port 0 takes a free port, and the socket keeps it taken until the try block
        // ends.
        try (ServerSocket taken = new ServerSocket(0)) {
            Process launcher = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-D" + TomcatLauncher.PORT_PROPERTY + "=" + taken.getLocalPort(), TomcatLauncher.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                // waitFor returns false after three minutes, so a launcher that never exits fails
                // the test instead of hanging it.
                assertTrue(launcher.waitFor(3, TimeUnit.MINUTES));
                assertNotEquals(0, launcher.exitValue());
            } finally {
                launcher.destroy();
            }
        }
    }
}
