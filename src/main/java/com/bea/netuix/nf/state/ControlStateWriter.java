/*
 * Interface for writing primitive, string, object, collection and map values and a control's whole
 * state, then producing an encoded result through encode and finishing through commit.
 * StateManagementFactory creates implementations from a configured class name.
 */
package com.bea.netuix.nf.state;

import com.bea.netuix.nf.UIControl;

import java.util.Collection;
import java.util.Map;

public interface ControlStateWriter {

    public void writeByte(byte value);

    public void writeShort(short value);

    public void writeInt(int value);

    public void writeLong(long value);

    public void writeFloat(float value);

    public void writeDouble(double value);

    public void writeString(String value);

    public void writeObject(Object value);

    public void writeBoolean(boolean value);

    public void writeChar(char value);

    public void writeCollection(Collection collection);

    public void writeMap(Map map);

    public void saveState(UIControl control);

    public Object encode();

    public void commit();
}
