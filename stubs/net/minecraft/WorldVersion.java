// Stand-in for Minecraft's net.minecraft.WorldVersion: a game version's data version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    /** getDataVersion */
    DataVersion m_183476_();
}
