// Stand-in for Minecraft's net.minecraft.nbt.LongTag: a single long value (type 4).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Builds a new tag on every call, while the game returns cached tags for values from -128 to
     * 1024.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte m_7060_() { return 4; }
    @Override public LongTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public String toString() { return value + "L"; }
}
