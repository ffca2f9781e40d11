/*
 * Binds a construction job to a ritual brazier. The ritual keeps only the job's UUID and re-reads
 * the job from ConstructionJobs on every tick, handing block work to RitualConstructionHandler.
 * Start checks and activation on the server go through that handler. The job's activated flag, not
 * the ritual's own start state, decides whether ticks do anything. Ending or destroying the ritual
 * removes its job, and a ritual read back without a job id finishes at once.
 */
package com.pellavik.ritual;

import com.hollingsworth.arsnouveau.api.ritual.AbstractRitual;
import com.hollingsworth.arsnouveau.client.particle.ParticleColor;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class ConstructionRitual extends AbstractRitual
{
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("pellavik", "construction");

    /**
     * Null until assigned elsewhere in the package; read sets it back to null when the tag has no
     * job entry.
     */
    @Nullable UUID jobId;
    /**
     * Not saved by write, so it resets whenever the ritual is read back.
     */
    long lastStartNotice = -100L;

    @Override
    public ResourceLocation getRegistryName()
    {
        return ID;
    }

    @Override
    public boolean canStart(@Nullable Player player)
    {
        if(this.jobId == null || player == null || this.isRunning() || this.isDone()) return false;
        if(this.getWorld() instanceof ServerLevel)
        {
            return player instanceof ServerPlayer serverPlayer
                && RitualConstructionHandler.canActivate(this, serverPlayer);
        }
        // The client cannot reach the job store, so it only checks that the brazier is on.
        return this.tile != null && !this.tile.isOff;
    }

    @Override
    public void onStart(@Nullable Player player)
    {
        if(!(player instanceof ServerPlayer serverPlayer) || !RitualConstructionHandler.activate(this, serverPlayer)) return;
        super.onStart(player);
        this.tile.updateBlock();
    }

    @Override
    public void tryTick(RitualBrazierTile tile)
    {
        // Does nothing on the client, without a job, or after finishing.
        if(!(tile.m_58904_() instanceof ServerLevel serverLevel) || this.jobId == null || this.isDone()) return;
        ConstructionJobs store = ConstructionJobs.get(serverLevel.m_7654_());
        ConstructionJobs.Job job = store.jobs.get(this.jobId);
        if(job == null)
        {
            this.setFinished();
            return;
        }
        // A job recorded for a different dimension ends this ritual but leaves the job itself in
        // the store.
        if(!job.dimension.equals(serverLevel.m_46472_().m_135782_().toString()))
        {
            this.setFinished();
            return;
        }
        // While the brazier's chunk is not loaded, the ritual waits without touching the job.
        if(!serverLevel.m_46805_(job.brazier)) return;
        // If the tile at the job's brazier no longer holds this exact ritual instance, the job is
        // orphaned, so it is deleted and the ritual ends.
        if(!(serverLevel.m_7702_(job.brazier) instanceof RitualBrazierTile persistedTile) || persistedTile.ritual != this)
        {
            store.remove(this.jobId);
            this.setFinished();
            return;
        }
        this.tile = persistedTile;
        // Copies job.activated into the ritual context and refreshes the block only when the value
        // changes, which avoids an update on every tick.
        if(this.getContext().isStarted != job.activated)
        {
            this.getContext().isStarted = job.activated;
            persistedTile.updateBlock();
        }
        if(!job.activated) return;
        this.tick();
    }

    @Override
    protected void tick()
    {
        RitualConstructionHandler.tick(this);
    }

    @Override
    public void onDestroy()
    {
        this.setFinished();
        this.removeJob();
    }

    @Override
    public void onEnd()
    {
        super.onEnd();
        this.removeJob();
    }

    private void removeJob()
    {
        // Only the server side removes the job, since the store is reached through the server.
        if(this.jobId != null && this.getWorld() instanceof ServerLevel serverLevel)
            ConstructionJobs.get(serverLevel.m_7654_()).remove(this.jobId);
    }

    @Override
    public void write(CompoundTag tag)
    {
        super.write(tag);
        if(this.jobId != null) tag.m_128362_("PellaVikJob", this.jobId);
    }

    @Override
    public void read(CompoundTag tag)
    {
        super.read(tag);
        this.jobId = tag.m_128403_("PellaVikJob") ? tag.m_128342_("PellaVikJob") : null;
        if(this.jobId == null) this.setFinished();
    }

    @Override
    public ParticleColor getCenterColor()
    {
        return new ParticleColor(94, 218, 245);
    }

    @Override
    public ParticleColor getOuterColor()
    {
        return new ParticleColor(173, 108, 238);
    }

    @Override
    public String getLangName()
    {
        return "Construction";
    }
}
