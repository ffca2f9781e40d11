// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: base of the number tags with conversions.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    // Number tags are immutable, so subclasses return themselves from m_6426_.
    public abstract Number getAsNumber();

    public long getAsLong() { return getAsNumber().longValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public byte getAsByte() { return getAsNumber().byteValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    // Boxed equals compares by exact value (bits for floats), and getClass() keeps 1b != 1s.
    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getAsNumber().equals(((NumericTag) o).getAsNumber());
    }

    @Override public int hashCode() { return getAsNumber().hashCode(); }
}
