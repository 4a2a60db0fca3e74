package com.bea.netuix.state;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.state.ControlStateReader;

import java.util.Collection;
import java.util.Map;

/**
 * An abstract class which couples {@link ControlStateReader} functionality
 * to the abstract method {@link #read}.
 * Subclasses need only to implement {@link #read} to provide
 * the core implementation required by the {@link ControlStateReader} interface.
 *
 */
public abstract class AbstractStateReader implements ControlStateReader {

    /**
     * Read from the underlying state data source.
     *
     * @return an <code>Object</code> which should be cast to
     * an Object of the data type in question.
     */
    abstract protected Object read();

    /**
     * @see ControlStateReader#readByte()
     */
    public byte readByte() {
        // Each typed read consumes exactly one value from read(). A value of another wrapper type
        // throws ClassCastException, and a null value throws NullPointerException on unboxing.
        // Reads must match the writer's calls in type and order.
        Byte bite = (Byte) this.read();
        return bite.byteValue();
    }

    /**
     * @see ControlStateReader#readShort()
     */
    public short readShort() {
        Short shortt = (Short) this.read();
        return shortt.shortValue();
    }

    /**
     * @see ControlStateReader#readInt()
     */
    public int readInt() {
        Integer integer = (Integer) this.read();
        return integer.intValue();
    }

    /**
     * @see ControlStateReader#readLong()
     */
    public long readLong() {
        Long longg = (Long) this.read();
        return longg.longValue();
    }

    /**
     * @see ControlStateReader#readFloat()
     */
    public float readFloat() {
        Float floatt = (Float) this.read();
        return floatt.floatValue();
    }

    /**
     * @see ControlStateReader#readDouble()
     */
    public double readDouble() {
        Double doubble = (Double) this.read();
        return doubble.doubleValue();
    }

    /**
     * @see ControlStateReader#readString()
     */
    public String readString() {
        // Reference-typed reads pass null through unchanged, unlike the primitive reads.
        return (String) this.read();
    }

    /**
     * @see ControlStateReader#readObject()
     */
    public Object readObject() {
        return this.read();
    }

    /**
     * @see ControlStateReader#readBoolean()
     */
    public boolean readBoolean() {
        Boolean bool = (Boolean) this.read();
        return bool.booleanValue();
    }

    /**
     * @see ControlStateReader#readChar()
     */
    public char readChar() {
        Character charr = (Character) this.read();
        return charr.charValue();
    }

    /**
     * @see ControlStateReader#readCollection()
     */
    public Collection readCollection() {
        return (Collection) this.read();
    }

    /**
     * @see ControlStateReader#readMap()
     */
    public Map readMap() {
        return (Map) this.read();
    }

    /**
     * @see ControlStateReader#clearState(UIControl)
     */
    public abstract void clearState(UIControl control);

    /**
     * @see ControlStateReader#seek(UIControl)
     */
    public abstract boolean seek(UIControl control);

    /**
     * @see ControlStateReader#decode(Object)
     */
    public byte[] decode(Object encoded) {
        // Decoding is unsupported here, so subclasses that support it must override this method.
        INetUIxExceptionTextFormatter messageCatalog =
            NetUIxExceptionTextFormatterFactory.getFormatter();

        String message = messageCatalog.decodeOperationNotSupported();

        throw new UnsupportedOperationException(message);
    }
}
