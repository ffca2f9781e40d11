// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile: holds, ticks and saves a ritual.
package com.hollingsworth.arsnouveau.common.block.tile;

import javax.annotation.Nullable;

import com.hollingsworth.arsnouveau.api.registry.RitualRegistry;
import com.hollingsworth.arsnouveau.api.ritual.AbstractRitual;
import com.hollingsworth.arsnouveau.common.block.RitualBrazierBlock;
import com.hollingsworth.arsnouveau.setup.registry.BlockRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RitualBrazierTile extends BlockEntity {
    @Nullable public AbstractRitual ritual;
    /** Set by redstone power beside the brazier. */
    public boolean isOff;

    public RitualBrazierTile(BlockPos pos, BlockState state) {
        super(BlockRegistry.RITUAL_TILE, pos, state);
    }

    /** Installs a new instance of the registered ritual, bound to this brazier. */
    public void setRitual(ResourceLocation id) {
        ritual = create(id);
        if (ritual != null) ritual.tile = this;
        updateBlock();
    }

    @Nullable
    private static AbstractRitual create(ResourceLocation id) {
        AbstractRitual registered = RitualRegistry.getRitual(id);
        if (registered == null) return null;
        try {
            return registered.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create ritual " + id, e);
        }
    }

    /** An empty-handed player lights a waiting ritual that accepts them. */
    public void startRitual(Player player) {
        if (ritual == null || ritual.isRunning() || ritual.isDone() || !ritual.canStart(player)) return;
        ritual.onStart(player);
        updateBlock();
    }

    /** The brazier burns while its ritual runs. */
    public void updateBlock() {
        if (m_58904_() == null) return;
        BlockState state = m_58900_();
        boolean lit = ritual != null && ritual.isRunning();
        if (state.m_61138_(RitualBrazierBlock.LIT) && state.m_61143_(RitualBrazierBlock.LIT) != lit)
            m_58904_().m_7731_(m_58899_(), state.m_61124_(RitualBrazierBlock.LIT, lit), 3);
        m_58904_().m_7260_(m_58899_(), m_58900_(), m_58900_(), 2);
    }

    /** Server tick: a done ritual ends and frees the brazier; a waiting or running one ticks. */
    public void tick() {
        if (ritual == null) return;
        if (ritual.isDone()) {
            ritual.onEnd();
            ritual = null;
            updateBlock();
            return;
        }
        // This stub ticks the ritual whatever isOff holds, unlike Ars Nouveau, where redstone
        // power beside the brazier stops its ritual ticking.
        ritual.tryTick(this);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        isOff = tag.m_128471_("off");
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("ritualID"));
        ritual = id == null ? null : create(id);
        if (ritual != null) {
            ritual.tile = this;
            ritual.read(tag.m_128469_("ritualTag"));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        tag.m_128379_("off", isOff);
        if (ritual == null) return;
        tag.m_128359_("ritualID", ritual.getRegistryName().toString());
        CompoundTag ritualTag = new CompoundTag();
        ritual.write(ritualTag);
        tag.m_128365_("ritualTag", ritualTag);
    }
}
