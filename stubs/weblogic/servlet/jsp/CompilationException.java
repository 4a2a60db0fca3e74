/*
 * Stand-in for the exception an application server's JSP compiler raises. Compile-only: the JSP
 * compiler here raises its own exceptions.
 */
package weblogic.servlet.jsp;

/**
 * A JSP page failed to compile; the compiler's output is its error text.
 */
public class CompilationException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorText;

    public CompilationException(String message, String errorText) {
        super(message);
        this.errorText = errorText;
    }

    /** The compiler's error output. */
    public String getErrorText() {
        return errorText;
    }
}
