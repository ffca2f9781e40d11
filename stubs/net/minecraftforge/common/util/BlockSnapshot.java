// Stand-in for Forge's net.minecraftforge.common.util.BlockSnapshot: a block as it stood when captured.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockSnapshot {
    private final BlockPos pos;
    private final BlockState state;

    private BlockSnapshot(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        this.pos = pos.m_7949_();
        this.state = level.m_8055_(pos);
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        return new BlockSnapshot(dimension, level, pos);
    }

    public BlockPos getPos() { return pos; }
    /**
     * Gives the state captured at creation, while Forge's version reads the level again on each
     * call.
     */
    public BlockState getCurrentBlock() { return state; }
}
