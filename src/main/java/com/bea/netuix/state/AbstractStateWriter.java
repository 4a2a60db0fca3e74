package com.bea.netuix.state;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlStateWriter;

import java.util.Collection;
import java.util.Map;

/**
 * An abstract class which couples {@link ControlStateWriter} functionality
 * to the abstract method {@link #write(Object)}.
 * Subclasses need only to implement {@link #write} to provide
 * the core implementation required by the {@link ControlStateWriter} interface.
 *
 */
public abstract class AbstractStateWriter implements ControlStateWriter {

    protected AbstractStateWriter() {}

    /**
     * Write to the underlying state data source.
     */
    protected abstract void write(Object value);

    /**
     * @see ControlStateWriter#writeByte(byte)
     */
    public void writeByte(byte value) {
        // Each primitive is boxed so that every typed write hands exactly one object to write().
        // The reader unboxes it with the matching typed read in the same order.
        this.write(Byte.valueOf(value));
    }

    /**
     * @see ControlStateWriter#writeShort(short)
     */
    public void writeShort(short value) {
        this.write(Short.valueOf(value));
    }

    /**
     * @see ControlStateWriter#writeInt(int)
     */
    public void writeInt(int value) {
        this.write(Integer.valueOf(value));
    }

    /**
     * @see ControlStateWriter#writeLong(long)
     */
    public void writeLong(long value) {
        this.write(Long.valueOf(value));
    }

    /**
     * @see ControlStateWriter#writeFloat(float)
     */
    public void writeFloat(float value) {
        // Boxed with new rather than valueOf. Either way the reader's cast to Float works, and the
        // same holds for Double.
        this.write(new Float(value));
    }

    /**
     * @see ControlStateWriter#writeDouble(double)
     */
    public void writeDouble(double value) {
        this.write(new Double(value));
    }

    /**
     * @see ControlStateWriter#writeString(String)
     */
    public void writeString(String value) {
        // Reference values go to write() as they are, including null.
        this.write(value);
    }

    /**
     * @see ControlStateWriter#writeObject(Object)
     */
    public void writeObject(Object value) {
        this.write(value);
    }

    /**
     * @see ControlStateWriter#writeBoolean(boolean)
     */
    public void writeBoolean(boolean value) {
        this.write(Boolean.valueOf(value));
    }

    /**
     * @see ControlStateWriter#writeChar(char)
     */
    public void writeChar(char value) {
        this.write(Character.valueOf(value));
    }

    /**
     * @see ControlStateWriter#writeCollection(Collection)
     */
    public void writeCollection(Collection value) {
        this.write(value);
    }

    /**
     * @see ControlStateWriter#writeMap(Map)
     */
    public void writeMap(Map value) {
        this.write(value);
    }

    /**
     * @see ControlStateWriter#saveState(UIControl)
     */
    public abstract void saveState(UIControl control);

    /**
     * @see ControlStateWriter#encode()
     */
    public Object encode() {
        // Encoding is unsupported here, so subclasses that support it must override this method.
        INetUIxExceptionTextFormatter messageCatalog =
            NetUIxExceptionTextFormatterFactory.getFormatter();

        String message = messageCatalog.encodeOperationNotSupported();

        throw new UnsupportedOperationException(message);
    }

    /**
     * Any cleanup or additional processing.  For example,
     * takes the cached cookie data and builds it into a
     * map that will be written to the cookie later on.
     */
    public abstract void commit();
}
