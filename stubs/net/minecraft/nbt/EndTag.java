// Stand-in for Minecraft's net.minecraft.nbt.EndTag: the type-0 marker ending compounds.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public byte m_7060_() { return 0; }
    @Override public EndTag m_6426_() { return this; }
    @Override public void write(DataOutput out) {}
    @Override public String toString() { return "END"; }
}
