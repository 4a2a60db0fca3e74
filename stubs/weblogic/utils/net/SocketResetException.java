/*
 * Stand-in for a utility that tells whether an I/O failure means the other side reset or
 * closed the connection.
 */
package weblogic.utils.net;

import java.io.IOException;
import java.net.SocketException;

/**
 * A connection reset by the other side, and the test for one.
 */
public class SocketResetException extends SocketException {
    private static final long serialVersionUID = 1L;

    public SocketResetException(String message) {
        super(message);
    }

    /**
     * True when the exception, or one of its causes, is an I/O failure whose message says the
     * connection was reset or the pipe broken ("Connection reset", "Connection reset by peer",
     * "Broken pipe"; channel writes report these as plain IOExceptions). The cause chain is
     * followed at most 20 deep.
     */
    public static boolean isResetException(IOException e) {
        int depth = 0;
        for (Throwable t = e; t != null && depth < 20; t = t.getCause(), depth++) {
            if (t instanceof SocketResetException) {
                return true;
            }
            if (t instanceof IOException && t.getMessage() != null) {
                String message = t.getMessage().toLowerCase();
                if (message.contains("connection reset") || message.contains("broken pipe")) {
                    return true;
                }
            }
        }
        return false;
    }
}
