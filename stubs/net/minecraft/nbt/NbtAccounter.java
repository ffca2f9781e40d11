// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter: caps the bytes a single NBT read may allocate.
package net.minecraft.nbt;

public class NbtAccounter {
    public static final NbtAccounter f_128917_ = new NbtAccounter(Long.MAX_VALUE);
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) { this.quota = quota; }

    public void m_6800_(long bytes) {
        // Saturate so the unlimited accounter never wraps around to a negative total.
        usage = bytes > Long.MAX_VALUE - usage ? Long.MAX_VALUE : usage + bytes;
        if (usage > quota)
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
    }
}
