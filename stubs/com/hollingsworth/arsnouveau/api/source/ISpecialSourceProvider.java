// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.source.ISpecialSourceProvider: a source tile found in range.
package com.hollingsworth.arsnouveau.api.source;

import net.minecraft.core.BlockPos;

public interface ISpecialSourceProvider {
    ISourceTile getSource();
    boolean isValid();
    BlockPos getCurrentPos();
}
