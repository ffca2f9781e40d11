/*
 * Keeps construction jobs as per-server saved data, so a job's progress survives restarts apart
 * from the ritual brazier that drives it. Jobs are keyed by UUID, and the ritual looks up its job
 * by that id on every tick. Removal goes through remove so that the store is flagged for saving.
 * On load each saved job is rebuilt and validated, and a malformed one is logged and dropped
 * instead of failing the whole store. A server-tick handler periodically drops jobs whose brazier
 * no longer holds a matching, unfinished construction ritual, and tells the owner.
 */
package com.pellavik.ritual;

import com.pellavik.PellaVik;
import com.pellavik.data.StructureData;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "pellavik", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConstructionJobs extends SavedData
{
    private static final String STORAGE_NAME = "pellavik_construction_jobs";
    /**
     * Caps how many saved entries load reads back; entries at index 32 and above are ignored.
     */
    static final int MAX_JOBS = 32;

    final Map<UUID, Job> jobs = new HashMap<>();

    /**
     * Returns the existing store or builds one under STORAGE_NAME, using load for saved data and
     * the no-arg constructor otherwise.
     */
    public static ConstructionJobs get(MinecraftServer server)
    {
        return server.m_129783_().m_8895_().m_164861_(ConstructionJobs::load, ConstructionJobs::new, STORAGE_NAME);
    }

    public static ConstructionJobs load(CompoundTag tag)
    {
        ConstructionJobs store = new ConstructionJobs();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("Jobs", 10);
        // With 40 saved entries only indices 0 to 31 are read. Each entry is parsed in its own
        // try, so one bad job cannot discard the others.
        for(int i = 0; i < Math.min(list.size(), MAX_JOBS); i++)
        {
            try
            {
                Job job = Job.read(list.m_128728_(i));
                // A later entry with the same id overwrites the earlier one.
                store.jobs.put(job.id, job);
            }
            catch(Exception exception)
            {
                PellaVik.LOGGER.warn("Discarding invalid saved construction job at index {}", i, exception);
            }
        }
        return store;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag list = new ListTag();
        for(Job job : this.jobs.values())
            list.add(job.write());
        tag.m_128365_("Jobs", list);
        return tag;
    }

    void remove(UUID id)
    {
        // Only a removal that actually found the job flags the store as changed, so an unknown id
        // triggers no save.
        if(this.jobs.remove(id) != null)
            this.m_77762_();
    }

    @SubscribeEvent
    public static void cleanDetachedJobs(TickEvent.ServerTickEvent event)
    {
        if(event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Runs only at the end of a tick, and only when the server's tick counter is a multiple of
        // 100, to keep the scan cheap.
        if(server == null || server.m_129921_() % 100 != 0) return;
        ConstructionJobs store = get(server);
        // Iterates over a copy because store.remove changes the map during the loop.
        for(Job job : new ArrayList<>(store.jobs.values()))
        {
            // An unparsable dimension string gives a null id and so a null level, which the
            // removal test below treats the same as a missing dimension.
            ResourceLocation dimensionId = ResourceLocation.m_135820_(job.dimension);
            ServerLevel level = dimensionId == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
            boolean brazierPresent = level != null && level.m_46805_(job.brazier);
            // The ritual counts only if its jobId matches this job and it has not finished, so a
            // brazier now running another ritual or another job makes this job stale.
            boolean ritualPresent = brazierPresent && level.m_7702_(job.brazier) instanceof RitualBrazierTile brazier
                && brazier.ritual instanceof ConstructionRitual ritual && job.id.equals(ritual.jobId) && !ritual.isDone();
            // Jobs whose brazier chunk is not loaded are kept until it can be checked
            if((level == null || brazierPresent) && !ritualPresent)
            {
                store.remove(job.id);
                // Only an owner who is currently online gets the cancellation message.
                ServerPlayer owner = server.m_6846_().m_11259_(job.owner);
                if(owner != null)
                    owner.m_213846_(Component.m_237115_("message.pellavik.ritual_cancelled"));
            }
        }
    }

    /**
     * Identity, target positions and structure are fixed at creation. The remaining fields are
     * progress state that is changed elsewhere in the package and persisted by write.
     */
    static final class Job
    {
        final UUID id;
        final UUID owner;
        final String dimension;
        final BlockPos brazier;
        final BlockPos anchor;
        final StructureData structure;
        /**
         * Serialized once in the constructor so that write can reuse it without converting the
         * structure again.
         */
        final CompoundTag structureNbt;
        /**
         * Indexed like structure.blocks(); read requires every set bit to lie below cursor.
         */
        final BitSet placed = new BitSet();
        boolean activated;
        int warmupRemaining;
        int cursor;
        int finishCursor;
        int skipped;
        int restored;
        int restoreFailed;

        /**
         * Not written by write, so it starts again from this value after every load.
         */
        long lastNotice = -100L;

        Job(UUID id, UUID owner, String dimension, BlockPos brazier, BlockPos anchor, StructureData structure)
        {
            this.id = id;
            this.owner = owner;
            this.dimension = dimension;
            this.brazier = brazier.m_7949_();
            this.anchor = anchor.m_7949_();
            this.structure = structure;
            this.structureNbt = structure.toNbt();
        }

        CompoundTag write()
        {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", this.id);
            tag.m_128362_("Owner", this.owner);
            tag.m_128359_("Dimension", this.dimension);
            tag.m_128356_("Brazier", this.brazier.m_121878_());
            tag.m_128356_("Anchor", this.anchor.m_121878_());
            tag.m_128365_("Structure", this.structureNbt.m_6426_());
            tag.m_128379_("Activated", this.activated);
            tag.m_128405_("WarmupRemaining", this.warmupRemaining);
            tag.m_128405_("Cursor", this.cursor);
            tag.m_128405_("FinishCursor", this.finishCursor);
            tag.m_128405_("Skipped", this.skipped);
            tag.m_128405_("Restored", this.restored);
            tag.m_128405_("RestoreFailed", this.restoreFailed);
            // BitSet.toLongArray drops trailing zero words, so the array never holds more words
            // than the highest placed index needs.
            tag.m_128388_("Placed", this.placed.toLongArray());
            return tag;
        }

        static Job read(CompoundTag tag) throws Exception
        {
            // Any failure here propagates out of read, and load then discards the whole job.
            StructureData structure = StructureData.fromNbt(tag.m_128469_("Structure"));
            structure.validate();
            Job job = new Job(tag.m_128342_("Id"), tag.m_128342_("Owner"), tag.m_128461_("Dimension"),
                BlockPos.m_122022_(tag.m_128454_("Brazier")), BlockPos.m_122022_(tag.m_128454_("Anchor")), structure);
            int blocks = structure.blocks().size();
            // 1 = byte tag type; jobs saved without the flag count as activated
            job.activated = !tag.m_128425_("Activated", 1) || tag.m_128471_("Activated");
            // Warmup is accepted from 0 to 72000 inclusive; anything outside that range rejects
            // the job.
            job.warmupRemaining = bounded(tag.m_128451_("WarmupRemaining"), 72000);
            job.cursor = bounded(tag.m_128451_("Cursor"), blocks);
            job.finishCursor = bounded(tag.m_128451_("FinishCursor"), blocks);
            // The finish phase may only have progress once placement is complete. With 10 blocks,
            // cursor 7 and finishCursor 2 the job is rejected.
            if(job.finishCursor > 0 && job.cursor != blocks)
                throw new IllegalArgumentException("Invalid job phase");
            job.skipped = bounded(tag.m_128451_("Skipped"), blocks);
            job.restored = bounded(tag.m_128451_("Restored"), blocks);
            job.restoreFailed = bounded(tag.m_128451_("RestoreFailed"), blocks);
            long[] placed = tag.m_128467_("Placed");
            // Limits the bitmap to the words the block count can need: 100 blocks allow
            // (100+63)/64 = 2 longs.
            if(placed.length > (blocks + 63) / 64) throw new IllegalArgumentException("Invalid placement bitmap");
            job.placed.or(BitSet.valueOf(placed));
            // length() is the highest set bit plus one. With cursor 5, a bit set at index 5 gives
            // length 6 and the job is rejected.
            if(job.placed.length() > job.cursor) throw new IllegalArgumentException("Invalid placement progress");
            // Placement progress is only possible once activated and warmed up
            if(!(job.activated && job.warmupRemaining <= 0) && job.cursor > 0) throw new IllegalArgumentException("Invalid activation progress");
            return job;
        }

        private static int bounded(int value, int max)
        {
            // Both ends are inclusive, so with max equal to the block count a cursor may equal
            // blocks, which marks placement complete.
            if(value < 0 || value > max) throw new IllegalArgumentException("Invalid job progress");
            return value;
        }
    }
}
