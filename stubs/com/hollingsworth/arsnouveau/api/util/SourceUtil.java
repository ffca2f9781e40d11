// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.util.SourceUtil: finds source jars around a block.
package com.hollingsworth.arsnouveau.api.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.hollingsworth.arsnouveau.api.source.ISourceTile;
import com.hollingsworth.arsnouveau.api.source.ISpecialSourceProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class SourceUtil {
    private SourceUtil() {}

    /** Source tiles within range on every axis that hold Source, nearest first. */
    public static List<ISpecialSourceProvider> canTakeSource(BlockPos pos, Level level, int range) {
        List<ISpecialSourceProvider> found = new ArrayList<>();
        for (BlockEntity entity : new ArrayList<>(level.storage().blockEntities.values())) {
            BlockPos at = entity.m_58899_();
            if (entity instanceof ISourceTile tile && tile.getSource() > 0 && Math.abs(at.m_123341_() - pos.m_123341_()) <= range
                    && Math.abs(at.m_123342_() - pos.m_123342_()) <= range && Math.abs(at.m_123343_() - pos.m_123343_()) <= range)
                found.add(new TileProvider(level, entity, tile));
        }
        found.sort(Comparator.comparingDouble(p -> p.getCurrentPos().m_123331_(pos)));
        return found;
    }

    private record TileProvider(Level level, BlockEntity entity, ISourceTile tile) implements ISpecialSourceProvider {
        @Override public ISourceTile getSource() { return tile; }
        /** Valid while the tile still stands in the level. */
        @Override public boolean isValid() { return !entity.m_58901_() && level.m_7702_(entity.m_58899_()) == entity; }
        @Override public BlockPos getCurrentPos() { return entity.m_58899_(); }
    }
}
