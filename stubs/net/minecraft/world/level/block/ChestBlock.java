// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: a facing chest with a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock() {
        // Only facing is declared, unlike the game's chest, which also has type and waterlogged.
        super(2.5F, false, BlockStateProperties.f_61374_);
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
}
