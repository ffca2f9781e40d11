// Stand-in for Minecraft's net.minecraft.SharedConstants: the running game's version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> new DataVersion(3465);

    private SharedConstants() {}

    /** getCurrentVersion */
    public static WorldVersion m_183709_() { return VERSION; }
}
