package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.servlets.controls.Capability;

import java.util.HashMap;

/**
 * Class that encapsulates the definition of all capabilities pertaining to windows
 */
public class WindowCapabilities {
    public static final Capability NORMAL    = new Capability("normal", false);
    public static final Capability MINIMIZED = new Capability("minimized");
    public static final Capability MAXIMIZED = new Capability("maximized");
    public static final Capability DELETE    = new Capability("delete");
    public static final Capability FLOAT     = new Capability("float");

    public static final Capability VIEW = new Capability("view");
    public static final Capability EDIT = new Capability("edit");
    public static final Capability HELP = new Capability("help", false);

    /**
     * getPredefinedCapability searches only this list. FLOAT is not listed, so a lookup never
     * yields it.
     */
    private static final Capability[] capabilities = {NORMAL,
                                                      MINIMIZED,
                                                      MAXIMIZED,
                                                      DELETE,
                                                      VIEW,
                                                      EDIT,
                                                      HELP
    };

    // Codifies the capability so it can be used as a short 
    // argument passed between the client and server. If you add new 
    // windowCapabilities to the array in this class you should update this structure.
    protected static final HashMap capabilityCodes = new HashMap();

    static {
        // Maps in both directions: name to code and code to name.
        capabilityCodes.put("normal", "0");
        // Each pair is stored both ways in one map. Names are words and codes are digits, so keys
        // never collide, e.g. "2" gives "maximized" and "maximized" gives "2".
        capabilityCodes.put("0", "normal");

        capabilityCodes.put("minimized", "1");
        capabilityCodes.put("1", "minimized");
        
        capabilityCodes.put("maximized", "2");
        capabilityCodes.put("2", "maximized");
        
        capabilityCodes.put("delete", "3");
        capabilityCodes.put("3", "delete");
        
        capabilityCodes.put("view", "4");
        capabilityCodes.put("4", "view");
        
        capabilityCodes.put("edit", "5");
        capabilityCodes.put("5", "edit");
        
        capabilityCodes.put("help", "6");
        capabilityCodes.put("6", "help");

        capabilityCodes.put("float", "7");
        capabilityCodes.put("7", "float");
    }

    public static Capability[] getCapabilities() {
        // Returns the shared array itself, not a copy.
        return capabilities;
    }

    /**
     * The method that will return a Capability object that is Mode related based on
     *   the String argument passed in.
     * If there is no corresponding Mode Capability object that matches the argument
     *   then null will be returned.
     */
    public static Capability getModeCapability(String capString){
        // Matching is exact and case-sensitive, and a null argument throws NullPointerException.
        // The same applies to getStateCapability.
        if (capString.equals("view")) {
            return VIEW;
        }else if (capString.equals("edit")) {
            return EDIT;
        }else if (capString.equals("help")) {
            return HELP;
        }else{
            return null;
        }
    }

    /**
     * The method that will return a Capability object that is State realted based on 
     *   the String argument passed in.
     * If there is no corresponding State Capability object that matches the argument
     *   then null will be returned.
     */
    public static Capability getStateCapability(String capString){
        if (capString.equals("normal")) {
            return NORMAL;
        }else if (capString.equals("minimized")) {
            return MINIMIZED;
        }else if (capString.equals("maximized")) {
            return MAXIMIZED;
        }else if (capString.equals("delete")) {
            return DELETE;
        }else{
            return null;
        }
    }

    /**
     * Maps an equal Capability to the shared predefined instance, or null if none is equal; the
     * match uses Capability.equals.
     */
    public static Capability getPredefinedCapability(Capability cap) {
        Capability rc = null;
        Capability[] capabilities = getCapabilities();
        for (int i = 0; i < capabilities.length; i++) {
            Capability roleCap = capabilities[i];
            if (roleCap.equals(cap)) {
                rc = roleCap;
                break;
            }
        }
        return rc;
    }

}
