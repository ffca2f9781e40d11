// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.common.block.SourceJar: the jar block.
package com.hollingsworth.arsnouveau.common.block;

import com.hollingsworth.arsnouveau.common.block.tile.SourceJarTile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SourceJar extends Block implements EntityBlock {
    public SourceJar() {
        // This jar has no fill-level block state, unlike Ars Nouveau's jar.
        super(2F, false);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new SourceJarTile(pos, state); }
}
