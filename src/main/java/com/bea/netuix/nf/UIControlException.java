/*
 * Exception thrown by the control lifecycle and rendering, carrying an integer code that stays
 * DEFAULT_CODE (-1) until setCode changes it; ABORT_CONNECTION_RESET is the only other code
 * defined here.
 */
package com.bea.netuix.nf;

import com.bea.netuix.util.NetUIException;

public class UIControlException extends NetUIException {

    public static final int DEFAULT_CODE = -1;
    public static final int ABORT_CONNECTION_RESET = 1;
    private int exceptionCode = DEFAULT_CODE;

    public UIControlException(String message) {
        super(message);
    }

    public UIControlException(String message, Throwable cause) {
        super(message, cause);
    }

    public UIControlException(Throwable cause) {
        super(cause);
    }

    public void setCode(int code) {
        this.exceptionCode = code;
    }

    public int getCode() {
        return this.exceptionCode;
    }
}
