// Stand-in for Minecraft's net.minecraft.world.level.storage.DataVersion: the save format number (3465 for 1.20.1).
package net.minecraft.world.level.storage;

public record DataVersion(int version) {
    /** getVersion */
    public int m_193006_() { return version; }
}
