// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: the default world border.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int HALF_SIZE = 29_999_984;

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5) < HALF_SIZE && Math.abs(pos.m_123343_() + 0.5) < HALF_SIZE;
    }
}
