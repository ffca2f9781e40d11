// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.common.block.RitualBrazierBlock: the brazier that runs rituals.
package com.hollingsworth.arsnouveau.common.block;

import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class RitualBrazierBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    public RitualBrazierBlock() {
        super(2F, false, LIT);
    }

    /** An empty main hand starts the waiting ritual; the server decides, the client only answers. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND || !player.m_21205_().m_41619_()
                || !(level.m_7702_(pos) instanceof RitualBrazierTile tile) || tile.ritual == null)
            return InteractionResult.PASS;
        if (!level.f_46443_) tile.startRitual(player);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Redstone power beside the brazier turns it off. */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof RitualBrazierTile tile) tile.isOff = level.m_276867_(pos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (level.m_7702_(pos) instanceof RitualBrazierTile tile && tile.ritual != null) tile.ritual.onDestroy();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new RitualBrazierTile(pos, state); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // This stub ticks the brazier only on the server, unlike Ars Nouveau's brazier, which also
        // ticks on the client to draw its particles.
        return level.f_46443_ ? null : (BlockEntityTicker<T>) (BlockEntityTicker<RitualBrazierTile>) (l, p, s, tile) -> tile.tick();
    }
}
