/*
 * Stand-in for a utility that maps character set names between the names Java uses and the
 * registered (IANA) names, done here through java.nio.charset.
 */
package weblogic.utils;

import java.nio.charset.Charset;

/**
 * Maps character set names between Java names ("UTF8", "Cp1252", "ISO8859_1") and registered
 * names ("UTF-8", "windows-1252", "ISO-8859-1"). The JDK's canonical charset names are the
 * registered names, and the JDK accepts them wherever a Java name is expected.
 */
public class CharsetMap {

    private CharsetMap() {
    }

    /**
     * The registered name of a Java charset name, or null for null or a charset the JDK does not
     * know.
     */
    public static String getIANAFromJava(String javaName) {
        Charset charset = lookup(javaName);
        return charset == null ? null : charset.name();
    }

    /**
     * The Java name of a registered charset name. Null stays null; a name the JDK does not know
     * is returned unchanged.
     */
    public static String getJavaFromIANA(String ianaName) {
        Charset charset = lookup(ianaName);
        return charset == null ? ianaName : charset.name();
    }

    private static Charset lookup(String name) {
        if (name == null) {
            return null;
        }
        try {
            return Charset.forName(name.trim());
        } catch (IllegalArgumentException e) {
            // illegal or unsupported charset name
            return null;
        }
    }
}
