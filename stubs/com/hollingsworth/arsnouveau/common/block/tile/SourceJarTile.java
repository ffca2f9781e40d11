// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.common.block.tile.SourceJarTile: a jar of Source.
package com.hollingsworth.arsnouveau.common.block.tile;

import com.hollingsworth.arsnouveau.api.source.ISourceTile;
import com.hollingsworth.arsnouveau.setup.registry.BlockRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SourceJarTile extends BlockEntity implements ISourceTile {
    private int source;

    public SourceJarTile(BlockPos pos, BlockState state) {
        super(BlockRegistry.SOURCE_JAR_TILE, pos, state);
    }

    @Override public int getSource() { return source; }
    @Override public int getMaxSource() { return 10_000; }

    @Override
    public int setSource(int amount) {
        source = Math.max(0, Math.min(getMaxSource(), amount));
        m_6596_();
        return source;
    }

    @Override public void m_142466_(CompoundTag tag) { source = tag.m_128451_("source"); }
    @Override protected void m_183515_(CompoundTag tag) { tag.m_128405_("source", source); }
}
