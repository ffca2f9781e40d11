// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.client.particle.ParticleUtil: particles (not rebuilt).
package com.hollingsworth.arsnouveau.client.particle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class ParticleUtil {
    private ParticleUtil() {}

    /**
     * Does nothing in this stub, unlike Ars Nouveau's version, which spawns particles.
     */
    public static void spawnTouchPacket(Level level, BlockPos pos, ParticleColor color) {}

    public static void spawnFollowProjectile(Level level, BlockPos from, BlockPos to) {}
}
