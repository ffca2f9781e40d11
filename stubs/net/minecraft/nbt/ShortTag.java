// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: a single short value (type 2).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Builds a new tag on every call, while the game returns cached tags for values from -128 to
     * 1024.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override public byte m_7060_() { return 2; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public String toString() { return value + "s"; }
}
