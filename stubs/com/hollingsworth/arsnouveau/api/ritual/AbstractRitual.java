// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.ritual.AbstractRitual: a ritual bound to a brazier.
package com.hollingsworth.arsnouveau.api.ritual;

import javax.annotation.Nullable;

import com.hollingsworth.arsnouveau.client.particle.ParticleColor;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractRitual {
    @Nullable public RitualBrazierTile tile;
    private RitualContext context = new RitualContext();

    public abstract ResourceLocation getRegistryName();

    @Nullable public Level getWorld() { return tile == null ? null : tile.m_58904_(); }
    @Nullable public BlockPos getPos() { return tile == null ? null : tile.m_58899_(); }
    public RitualContext getContext() { return context; }
    public boolean isRunning() { return context.isStarted && !context.isDone; }
    public boolean isDone() { return context.isDone; }
    public void setFinished() { context.isDone = true; }

    public boolean canStart(@Nullable Player player) { return true; }
    public void onStart(@Nullable Player player) { context.isStarted = true; }

    /** The brazier calls this every server tick. */
    public void tryTick(RitualBrazierTile tile) {
        if (isRunning()) tick();
    }

    protected abstract void tick();

    /** The brazier was broken. */
    public void onDestroy() {}

    /** The brazier ends a finished ritual. */
    public void onEnd() { context.isDone = true; }

    public void write(CompoundTag tag) { context.write(tag); }

    public void read(CompoundTag tag) {
        context = new RitualContext();
        context.read(tag);
    }

    public ParticleColor getCenterColor() { return new ParticleColor(255, 255, 255); }
    public ParticleColor getOuterColor() { return new ParticleColor(255, 255, 255); }
    /**
     * Returns an empty string in this stub, unlike Ars Nouveau, which gives the ritual's
     * translated name.
     */
    public String getLangName() { return ""; }
}
