package com.bea.netuix.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.manager.ModeDescriptor;
import com.bea.netuix.servlets.manager.StateDescriptor;

import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startedAppReadsItsConfigurationDescriptors() throws Exception {
        assertEquals(200, PortalServer.get("/index.portal").status);
        AppDescriptor descriptor = AppDescriptor.getInstance();

        StateDescriptor minimized = descriptor.getStateDescriptor(
            Collections.enumeration(Collections.singletonList(Locale.ENGLISH)), "minimized");
        assertEquals("Minimize", minimized.getActivateAltText());
        ModeDescriptor edit = descriptor.getModeDescriptor(
            Collections.enumeration(Collections.singletonList(Locale.ENGLISH)), "edit");
        assertEquals("Edit", edit.getActivateAltText());
    }
}
