// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: a single float value (type 5).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * Builds a new tag on every call, while the game returns its shared zero tag for 0.0f.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public byte m_7060_() { return 5; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public String toString() { return value + "f"; }
}
