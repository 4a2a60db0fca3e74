package com.bea.netuix.state;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.ISessionInternal;
import com.bea.p13n.util.debug.Debug;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes state as the string URLStateReader parses: URL-encoded tokens, each followed by a
 * space; per control its unique id, then its values. Only strings and booleans are supported
 * (a boolean is "1" or "0"). {@link #encode()} URL-encodes that whole string once more, so it can
 * go into a request parameter (the container decodes it once) or a cookie (CookieStateReader
 * decodes it once).
 */
public class URLStateWriter implements ControlStateWriter {

    private static final Debug debug = Debug.getInstance(URLStateWriter.class);

    /**
     * Session attribute URLStateReader looks at before the request parameter.
     */
    private static final String FALLBACK_ATTRIBUTE = "__cs_fallback";

    private static final String TRUE_STR = "1";

    private static final String FALSE_STR = "0";

    private final UIContext context;

    /**
     * The tokens of all controls written so far, ready to be parsed by URLStateReader.
     */
    private final StringBuilder viewState = new StringBuilder();

    /**
     * Tokens of the control being saved; null outside saveState.
     */
    private List<String> currentTokens;

    /**
     * Encoding used for the tokens and the whole string; the response's character encoding, as in
     * URLStateReader.
     */
    private String enc = "UTF-8";

    public URLStateWriter(UIContext context) {
        this.context = context;
        // Without a response, or without an encoding on it, UTF-8 is kept.
        if (context.getServletResponse() != null
                && context.getServletResponse().getCharacterEncoding() != null) {
            enc = context.getServletResponse().getCharacterEncoding();
        }
    }

    /**
     * Not supported by this writer.
     */
    public void writeByte(byte value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this writer.
     */
    public void writeShort(short value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this writer.
     */
    public void writeInt(int value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this writer.
     */
    public void writeLong(long value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this writer.
     */
    public void writeFloat(float value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this writer.
     */
    public void writeDouble(double value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds the value as the next token of the current control. A null value is written as an
     * empty token, which URLStateReader reads back as null.
     */
    public void writeString(String value) {
        // Values may only be written while saveState runs for a control.
        if (currentTokens == null) {
            throw new WrongCallSequenceException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().wrongCallSequence());
        }
        // Empty tokens are still written with their trailing space, so the following values keep
        // their positions.
        currentTokens.add(value == null ? "" : value);
    }

    /**
     * Not supported by this writer.
     */
    public void writeObject(Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes "1" for true and "0" for false.
     */
    public void writeBoolean(boolean value) {
        writeString(value ? TRUE_STR : FALSE_STR);
    }

    /**
     * Not supported by this writer.
     */
    public void writeChar(char value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this writer.
     */
    public void writeCollection(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this writer.
     */
    public void writeMap(Map map) {
        throw new UnsupportedOperationException();
    }

    /**
     * Lets the control write its values and appends its unique id and the values to the state.
     * A control that writes nothing (or has no unique id) leaves no token, so URLStateReader's
     * seek skips it without consuming anything.
     */
    public void saveState(UIControl control) {
        // Refuses a nested call, e.g. a control saving another control through this writer.
        if (currentTokens != null) {
            throw new WrongCallSequenceException(
                    NetUIxExceptionTextFormatterFactory.getFormatter().wrongCallSequence());
        }
        // Tokens are collected aside first, because the id must come before the values and is
        // written only if the control wrote something.
        currentTokens = new ArrayList<String>();
        try {
            control.saveState(this);
            String uniqueId = control.getUniqueId();
            if (uniqueId != null && !currentTokens.isEmpty()) {
                appendToken(uniqueId);
                for (String token : currentTokens) {
                    appendToken(token);
                }
            }
        } finally {
            // Cleared even when the control throws, so the next control can be saved. Nothing of
            // the failed control was appended.
            currentTokens = null;
        }
    }

    private void appendToken(String token) {
        // URLEncoder turns spaces into "+", so a raw space can only be the separator between
        // tokens.
        viewState.append(urlEncode(token)).append(' ');
    }

    private String urlEncode(String value) {
        try {
            // For example, "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, enc);
        } catch (UnsupportedEncodingException e) {
            // The unknown encoding is logged and UTF-8 is used instead, which every JVM supports.
            NetUIxLoggerFactory.getLogger().unsupportedEncodingException(value);
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException neverHappens) {
                throw new IllegalStateException(neverHappens);
            }
        }
    }

    /**
     * The state of all controls saved so far, encoded for use as the "__controlstate" parameter
     * value.
     */
    public Object encode() {
        if (debug.ON) {
            debug.out("[State Written (" + viewState.length() + ")]: " + viewState);
        }
        // This is the second encoding of the whole string. For example, the token "a b" is "a+b "
        // inside and becomes "a%2Bb+" here.
        return urlEncode(viewState.toString());
    }

    /**
     * State too long for a URL (longer than AppDescriptor's max URL state length) is kept in the
     * session, where URLStateReader looks first; otherwise an earlier fallback is dropped so the
     * URL's state is read.
     */
    public void commit() {
        String encoded = (String) encode();
        int maxLength = AppDescriptor.getInstance().getMaxUrlStateLength();
        // A maximum of 0 or less turns the limit off, so the state always goes into the URL.
        boolean tooLong = maxLength > 0 && encoded.length() > maxLength;

        ISessionInternal sessionInternal = ContainerServicesFactory.getContainerServices()
                .getWebappServices().getInternalSession(context.getSession(tooLong));
        // Without a usable session nothing is stored or removed, even when the state is too long
        // for the URL.
        if (sessionInternal == null || !sessionInternal.isValid()) {
            return;
        }
        if (tooLong) {
            // The token string is stored before the outer encoding, as URLStateReader parses it.
            sessionInternal.setInternalAttribute(FALLBACK_ATTRIBUTE, viewState.toString());
        } else if (sessionInternal.getInternalAttribute(FALLBACK_ATTRIBUTE) != null) {
            sessionInternal.removeInternalAttribute(FALLBACK_ATTRIBUTE);
        }
    }
}
