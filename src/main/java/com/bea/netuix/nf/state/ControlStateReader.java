package com.bea.netuix.nf.state;

import com.bea.netuix.nf.UIControl;

import java.util.Collection;
import java.util.Map;

/**
 * Reads back, in the same order and with the matching types, what a {@link ControlStateWriter}
 * wrote for each control. The implementation is the class named by AppDescriptor.
 * StateManagementFactory creates it through a public constructor taking a UIContext.
 */
public interface ControlStateReader {

    /**
     * Each read takes the next value in the stream. The calls must match the writer's calls in
     * order and type, or this value and every later one is misread.
     */
    public byte readByte();

    public short readShort();

    public int readInt();

    public long readLong();

    public float readFloat();

    public double readDouble();

    public String readString();

    public Object readObject();

    public boolean readBoolean();

    public char readChar();

    /**
     * Collections and maps come back as raw types, so callers cast their elements themselves.
     */
    public Collection readCollection();

    public Map readMap();

    /**
     * Drops any state held for the given control.
     */
    public void clearState(UIControl control);

    /**
     * Positions the reader at the state of the given control.
     *
     * @return true if there is state to read for the control
     */
    public boolean seek(UIControl control);

    /**
     * Turns an encoded state (as produced by {@link ControlStateWriter#encode()}) back into bytes.
     */
    public byte[] decode(Object encoded);
}
