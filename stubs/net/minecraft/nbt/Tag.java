// Stand-in for Minecraft's net.minecraft.nbt.Tag: common interface of all NBT values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** Type id (0 end .. 12 long array). */
    byte m_7060_();

    /** Deep copy. */
    Tag m_6426_();

    /** Plain value for strings, SNBT text for everything else. */
    default String m_7916_() { return toString(); }

    /** Writes the payload only; the type byte and name belong to the enclosing structure. */
    void write(DataOutput out) throws IOException;
}
