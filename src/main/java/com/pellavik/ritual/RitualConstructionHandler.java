/*
 * Runs a construction ritual on an Ars Nouveau ritual brazier that rebuilds a structure stored on
 * a tablet item at the tablet's anchor. start checks the player, tablet, brazier and costs, stores
 * a persistent job in ConstructionJobs and binds it to a ConstructionRitual. activate arms that
 * job, and tick then counts down the warm-up and places blocks in batches paid for with nearby
 * source. Placement makes two passes over one sorted block list: placeBatch sets block states
 * using cursor, then finishBatch walks finishCursor to restore block entity data for the placed
 * entries. finish removes the job and ends the ritual.
 */
package com.pellavik.ritual;

import com.pellavik.PellaVik;
import com.pellavik.config.ModConfig;
import com.pellavik.data.ConstructionTabletData;
import com.pellavik.data.StructureData;
import com.hollingsworth.arsnouveau.api.registry.RitualRegistry;
import com.hollingsworth.arsnouveau.api.source.ISourceTile;
import com.hollingsworth.arsnouveau.api.source.ISpecialSourceProvider;
import com.hollingsworth.arsnouveau.api.util.SourceUtil;
import com.hollingsworth.arsnouveau.client.particle.ParticleUtil;
import com.hollingsworth.arsnouveau.common.block.RitualBrazierBlock;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;
import com.hollingsworth.arsnouveau.setup.registry.SoundRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class RitualConstructionHandler {
    /**
     * Radius handed to SourceUtil.canTakeSource when SourceBudget collects providers around the
     * brazier.
     */
    private static final int SOURCE_RANGE = 6;
    private RitualConstructionHandler() {}

    public static void register() { RitualRegistry.registerRitual(new ConstructionRitual()); }

    /**
     * Checks run in a fixed order and each failure sends one message and returns before anything
     * is changed. Fuel, source and the tablet are only spent after the job exists and the brazier
     * holds the ritual, so a failure at those later steps can still be rolled back.
     */
    public static void start(ServerPlayer player, ItemStack stack, RitualBrazierTile brazier) {
        if (!(brazier.m_58904_() instanceof ServerLevel level) || player.m_284548_() != level) return;
        // Stays null until the job is stored, so the catch block removes a job and resets the
        // brazier only if this call created one.
        UUID createdId = null;
        try {
            if (!player.m_36326_() || !level.m_7966_(player, brazier.m_58899_()) || player.m_20238_(brazier.m_58899_().m_252807_()) > 64) {
                message(player, "ritual_protected"); return;
            }
            if (brazier.ritual != null) { message(player, "ritual_busy"); return; }
            if (brazier.isOff || level.m_276867_(brazier.m_58899_())) { message(player, "ritual_redstone"); return; }
            StructureData source = ConstructionTabletData.structure(stack);
            BlockPos anchor = ConstructionTabletData.anchor(stack);
            if (source == null || source.nonAirCount() == 0) { message(player, "ritual_empty"); return; }
            if (anchor == null) { message(player, "ritual_no_anchor"); return; }
            if (!level.m_46472_().m_135782_().toString().equals(ConstructionTabletData.anchorDimension(stack))) {
                message(player, "ritual_dimension"); return;
            }
            source.validate();
            int range = ModConfig.MAX_ANCHOR_DISTANCE.get();
            // The distance value is compared with range squared, so a range of 32 allows a value
            // of up to 1024.
            if (anchor.m_123331_(brazier.m_58899_()) > (double) range * range) {
                message(player, "ritual_too_far", range); return;
            }
            if (!boundsValid(level, source, anchor)) { message(player, "ritual_bounds"); return; }

            ConstructionJobs jobs = ConstructionJobs.get(level.m_7654_());
            // Two limits apply together: a global cap of MAX_JOBS and a single job per owner
            // across all braziers.
            if (jobs.jobs.size() >= ConstructionJobs.MAX_JOBS || jobs.jobs.values().stream().anyMatch(job -> job.owner.equals(player.m_20148_()))) {
                message(player, "ritual_job_limit"); return;
            }
            Item fuel = fuelItem();
            int fuelCount = ModConfig.FUEL_COUNT.get();
            // A fuel count of 0 turns fuel off; otherwise a configured item name that does not
            // resolve to an item fails here just like too little fuel.
            if (fuelCount > 0 && (fuel == null || inventoryCount(player, fuel) < fuelCount)) {
                message(player, "ritual_fuel", fuelCount, ModConfig.FUEL_ITEM.get()); return;
            }
            SourceBudget budget = new SourceBudget(level, brazier.m_58899_());
            int startCost = ModConfig.SOURCE_START_COST.get();
            // Only checks that enough source exists; payment waits until the ritual is bound,
            // because the budget cannot be refunded.
            if (!budget.canPay(startCost)) { message(player, "ritual_source", startCost); return; }

            ArrayList<StructureData.BlockEntry> ordered = new ArrayList<>(source.blocks());
            // Sorting by y, then x, then z makes placeBatch build the lowest layer first, and
            // fixes the index order that job.placed and both cursors refer to.
            ordered.sort(Comparator.<StructureData.BlockEntry>comparingInt(e -> e.pos().m_123342_())
                    .thenComparingInt(e -> e.pos().m_123341_()).thenComparingInt(e -> e.pos().m_123343_()));
            StructureData stored = new StructureData(source.sizeX(), source.sizeY(), source.sizeZ(), List.copyOf(ordered),
                    source.name(), source.author(), source.createdAt(), source.modVersion());

            UUID id = UUID.randomUUID();
            ConstructionJobs.Job job = new ConstructionJobs.Job(id, player.m_20148_(), level.m_46472_().m_135782_().toString(),
                    brazier.m_58899_(), anchor, stored);
            // tick counts this down by one per active tick before any block is placed.
            job.warmupRemaining = ModConfig.RITUAL_WARMUP_TICKS.get();
            jobs.jobs.put(id, job);
            // Marks the saved data dirty so the new job is persisted; each later change to job
            // fields is followed by the same call.
            jobs.m_77762_();
            createdId = id;

            brazier.setRitual(ConstructionRitual.ID);
            // setRitual may leave a different ritual or none on the brazier, so the job is dropped
            // again rather than left without a ritual.
            if (!(brazier.ritual instanceof ConstructionRitual ritual)) {
                jobs.remove(id); resetBrazier(brazier); message(player, "ritual_invalid"); return;
            }
            ritual.jobId = id;
            if (!budget.pay(startCost)) {
                jobs.remove(id); resetBrazier(brazier); message(player, "ritual_invalid"); return;
            }
            // consumeFuel cannot fail here, because inventoryCount confirmed at least fuelCount
            // items earlier in this call.
            if (fuelCount > 0) consumeFuel(player, fuel, fuelCount);
            if (ModConfig.CONSUME_TABLET.get()) { stack.m_41774_(1); }
            else if (ModConfig.TABLET_DAMAGE.get() > 0 && stack.m_41763_())
                stack.m_41622_(ModConfig.TABLET_DAMAGE.get(), player, p -> p.m_21190_(
                        p.m_21206_() == stack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND));
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
            brazier.updateBlock();
            message(player, "ritual_loaded", stored.nonAirCount());
        } catch (Exception error) {
            if (createdId != null) {
                ConstructionJobs.get(level.m_7654_()).remove(createdId);
                if (brazier.ritual instanceof ConstructionRitual ritual && createdId.equals(ritual.jobId)) resetBrazier(brazier);
            }
            PellaVik.LOGGER.debug("Construction ritual could not be started", error);
            message(player, "ritual_invalid");
        }
    }

    /**
     * Decides whether a player's interaction may arm the job. Broken links between ritual, brazier
     * tile and job, a wrong owner, dimension, redstone, permission, bounds and range each report a
     * throttled message; a non-empty main hand just returns false without one. The bounds and
     * range checks are repeated because the world and config may have changed since start.
     */
    static boolean canActivate(ConstructionRitual ritual, ServerPlayer player) {
        if (!(ritual.getWorld() instanceof ServerLevel level) || ritual.jobId == null || ritual.isDone() || ritual.isRunning()) return false;
        ConstructionJobs.Job job = ConstructionJobs.get(level.m_7654_()).jobs.get(ritual.jobId);
        if (job == null || job.activated || ritual.tile == null || ritual.tile.ritual != ritual ||
                !job.brazier.equals(ritual.getPos()) || level.m_7702_(job.brazier) != ritual.tile) {
            activationFailure(level, ritual, player, "ritual_invalid");
            return false;
        }
        if (!job.owner.equals(player.m_20148_())) {
            activationFailure(level, ritual, player, "ritual_not_owner");
            return false;
        }
        if (player.m_284548_() != level || !job.dimension.equals(level.m_46472_().m_135782_().toString())) {
            activationFailure(level, ritual, player, "ritual_dimension");
            return false;
        }
        if (ritual.tile.isOff || level.m_276867_(job.brazier)) {
            activationFailure(level, ritual, player, "ritual_redstone");
            return false;
        }
        // Only an empty main hand activates the ritual.
        if (!player.m_21205_().m_41619_()) return false;
        if (!player.m_36326_() || player.m_5833_() ||
                !level.m_7966_(player, job.brazier) || player.m_20238_(job.brazier.m_252807_()) > 64) {
            activationFailure(level, ritual, player, "ritual_protected");
            return false;
        }
        if (!boundsValid(level, job.structure, job.anchor)) {
            activationFailure(level, ritual, player, "ritual_bounds");
            return false;
        }
        int range = ModConfig.MAX_ANCHOR_DISTANCE.get();
        if (job.anchor.m_123331_(job.brazier) > (double) range * range) {
            activationFailure(level, ritual, player, "ritual_too_far", range);
            return false;
        }
        return true;
    }

    /**
     * Only sets job.activated; tick does nothing for a job until this flag is true, so the warm-up
     * begins from here.
     */
    static boolean activate(ConstructionRitual ritual, ServerPlayer player) {
        if (!canActivate(ritual, player)) return false;
        ServerLevel level = player.m_284548_();
        ConstructionJobs jobs = ConstructionJobs.get(level.m_7654_());
        ConstructionJobs.Job job = jobs.jobs.get(ritual.jobId);
        job.activated = true;
        jobs.m_77762_();
        ParticleUtil.spawnTouchPacket(level, job.brazier.m_7494_(), ritual.getCenterColor());
        message(player, "ritual_started", job.structure.nonAirCount());
        return true;
    }

    private static void activationFailure(ServerLevel level, ConstructionRitual ritual,
                                          ServerPlayer player, String key, Object... arguments) {
        // Throttles messages per ritual: a second failure within 20 time units of the last notice
        // is dropped, so repeated clicks do not spam chat.
        if (level.m_46467_() - ritual.lastStartNotice < 20) return;
        message(player, key, arguments);
        ritual.lastStartNotice = level.m_46467_();
    }

    /**
     * Called once per ritual tick. A missing job ends the ritual; an unarmed job, an off or
     * powered brazier, or an owner who is offline or in another level just pauses it. Losing the
     * ability to build or leaving bounds cancels the job, and so does any exception thrown while
     * working on it.
     */
    static void tick(ConstructionRitual ritual) {
        if (!(ritual.getWorld() instanceof ServerLevel level) || ritual.jobId == null) return;
        ConstructionJobs jobs = ConstructionJobs.get(level.m_7654_());
        ConstructionJobs.Job job = jobs.jobs.get(ritual.jobId);
        if (job == null) { ritual.setFinished(); return; }
        if (!job.activated || ritual.tile.isOff || level.m_276867_(job.brazier)) return;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(job.owner);
        if (player == null || player.m_284548_() != level) return;
        if (!player.m_36326_() || !boundsValid(level, job.structure, job.anchor)) {
            message(player, "ritual_cancelled"); finish(ritual, jobs, job); return;
        }
        try {
            if (job.warmupRemaining > 0) {
                job.warmupRemaining--;
                jobs.m_77762_();
                // Particles show every 20 remaining ticks but not at zero; a warm-up of 60 shows
                // them at 40 and 20.
                if (job.warmupRemaining > 0 && job.warmupRemaining % 20 == 0)
                    ParticleUtil.spawnTouchPacket(level, job.brazier.m_7494_(), ritual.getOuterColor());
                return;
            }
            // The first pass is finished once cursor reaches the list size; from then on each tick
            // runs the restore pass.
            if (job.cursor < job.structure.blocks().size()) placeBatch(level, player, ritual, jobs, job);
            else finishBatch(level, player, ritual, jobs, job);
        } catch (Exception error) {
            PellaVik.LOGGER.warn("Construction job {} stopped safely", job.id, error);
            message(player, "ritual_cancelled"); finish(ritual, jobs, job);
        }
    }

    /**
     * Handles up to BUILD_PER_TICK entries per call, and skipped entries count toward that limit
     * too. An unloaded chunk or a lack of source breaks the loop without moving cursor, so the
     * same entry is tried again on the next tick.
     */
    private static void placeBatch(ServerLevel level, ServerPlayer player, ConstructionRitual ritual, ConstructionJobs jobs, ConstructionJobs.Job job) {
        // Created anew on each call, so the set of providers follows source jars placed or removed
        // near the brazier.
        SourceBudget budget = new SourceBudget(level, job.brazier);
        int cost = ModConfig.SOURCE_PER_BLOCK.get();
        int budgetPerTick = ModConfig.BUILD_PER_TICK.get();
        for (int placed = 0; placed < budgetPerTick && job.cursor < job.structure.blocks().size(); placed++) {
            StructureData.BlockEntry entry = job.structure.blocks().get(job.cursor);
            BlockPos target = job.anchor.m_121955_(entry.pos());
            if (!level.m_46805_(target)) { notice(level, player, job, "ritual_wait_chunk"); break; }
            BlockState existing = level.m_8055_(target);
            BlockState planned = entry.state();
            // Skipped entries still move cursor forward, so they are never retried and are only
            // counted in job.skipped.
            if (!canReplace(level, player, job, target, existing, planned)) { job.skipped++; job.cursor++; jobs.m_77762_(); continue; }

            BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, target);
            // The placement event carries the planned state, so listeners judge the block about to
            // be placed; a denial counts the entry as skipped.
            boolean denied = MinecraftForge.EVENT_BUS.post(new ProposedPlacement(snapshot, existing, player, planned));
            if (!denied && !existing.m_247087_() && !existing.m_60795_())
                denied = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, target, existing, player));
            // Event handlers may change the world, so the state is read again and canReplace runs
            // a second time before anything is paid for.
            if (denied || !level.m_8055_(target).equals(existing) ||
                    !canReplace(level, player, job, target, existing, planned)) {
                job.skipped++; job.cursor++; jobs.m_77762_(); continue;
            }
            if (!budget.canPay(cost)) { notice(level, player, job, "ritual_wait_source"); break; }
            if (!budget.pay(cost)) { notice(level, player, job, "ritual_wait_source"); break; }
            if (level.m_7731_(target, planned, 50)) {
                job.placed.set(job.cursor);
                // Particles mark every eighth placed block: the 1st, 9th, 17th and so on, where
                // the placed count modulo 8 equals 1.
                if ((job.placed.cardinality() & 7) == 1)
                    ParticleUtil.spawnTouchPacket(level, target, ritual.getCenterColor());
            } else job.skipped++;
            job.cursor++; jobs.m_77762_();
        }
        // Copies the cursor into the ritual context so the brazier can show how far the build has
        // come.
        ritual.getContext().progress = job.cursor;
        ritual.tile.m_6596_();
    }

    /**
     * Rejects the brazier position, blocked states on either side, existing block entities, the
     * two checks on existing that follow, and permission or world border failures. An entry whose
     * state already matches is not placed again; any other block is replaced only if its own check
     * allows it or FORCE_REPLACE is on.
     */
    private static boolean canReplace(ServerLevel level, ServerPlayer player, ConstructionJobs.Job job, BlockPos target, BlockState existing, BlockState planned) {
        if (target.equals(job.brazier) || ModConfig.isBlocked(planned) || ModConfig.isBlocked(existing) ||
                existing.m_155947_() || level.m_7702_(target) != null || existing.m_60800_(level, target) < 0 ||
                !level.m_7966_(player, target) || !level.m_6857_().m_61937_(target)) return false;
        if (existing.equals(planned)) return false;
        return existing.m_247087_() || ModConfig.FORCE_REPLACE.get();
    }

    private static void finishBatch(ServerLevel level, ServerPlayer player, ConstructionRitual ritual, ConstructionJobs jobs, ConstructionJobs.Job job) {
        // Block entity data is restored in a second pass, after every block has been placed.
        int budgetPerTick = ModConfig.BUILD_PER_TICK.get();
        // Index matches the sorted list, so job.placed tells which entries this job actually set;
        // entries that were skipped get no restore and no update.
        for (int changed = 0; changed < budgetPerTick && job.finishCursor < job.structure.blocks().size(); changed++) {
            int index = job.finishCursor;
            StructureData.BlockEntry entry = job.structure.blocks().get(index);
            BlockPos target = job.anchor.m_121955_(entry.pos());
            if (!job.placed.get(index)) { job.finishCursor++; jobs.m_77762_(); continue; }
            if (!level.m_46805_(target)) { notice(level, player, job, "ritual_wait_chunk"); return; }
            BlockState current = level.m_8055_(target);
            // The block changed or became forbidden after placement; this counts as a restore
            // failure only when the entry carried block entity data.
            if (!current.equals(entry.state()) || ModConfig.isBlocked(current) || !level.m_7966_(player, target)) {
                if (entry.blockEntity() != null) job.restoreFailed++;
                job.finishCursor++; jobs.m_77762_(); continue;
            }
            CompoundTag nbt = entry.blockEntity();
            if (nbt != null) {
                BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, target);
                // The block is offered again as a placement of its current state, giving listeners
                // a chance to refuse the data restore.
                if (MinecraftForge.EVENT_BUS.post(new ProposedPlacement(snapshot, current, player, current))) job.restoreFailed++;
                else restoreBlockEntity(level, target, current, nbt, job);
            }
            // Runs for every placed entry, with or without data, so neighbours get an update only
            // after the whole structure stands.
            level.m_46672_(target, current.m_60734_());
            level.m_7260_(target, current, current, 2);
            job.finishCursor++; jobs.m_77762_();
        }
        if (job.finishCursor >= job.structure.blocks().size()) {
            message(player, "ritual_complete", job.placed.cardinality(), job.skipped,
                    job.restored, job.restoreFailed);
            level.m_5594_(null, job.brazier, SoundRegistry.APPARATUS_FINISH.get(),
                    SoundSource.BLOCKS, 0.8f, 1.0f);
            finish(ritual, jobs, job);
        }
    }

    /**
     * Every early exit and any exception raises restoreFailed, so each call adds exactly one to
     * either restored or restoreFailed.
     */
    private static void restoreBlockEntity(ServerLevel level, BlockPos target, BlockState state, CompoundTag imported, ConstructionJobs.Job job) {
        try {
            if (!level.m_8055_(target).equals(state)) { job.restoreFailed++; return; }
            BlockEntity tile = level.m_7702_(target);
            ResourceLocation id = tile == null ? null : ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(tile.m_58903_());
            // The stored id is used only as a check: an empty one is accepted, and a non-empty one
            // must equal the live tile's registered type.
            if (id == null || !ModConfig.isAllowedBlockEntity(id.toString()) ||
                    !(imported.m_128461_("id").isEmpty() || id.toString().equals(imported.m_128461_("id")))) {
                job.restoreFailed++; return;
            }
            // Never merge into a block entity that already holds items.
            if (tile instanceof Container container && !container.m_7983_()) { job.restoreFailed++; return; }
            CompoundTag existing = tile.m_187482_();
            // Tags under these keys are treated as holding contents; any that is non-empty stops
            // the merge, which extends the Container check to other tiles.
            for (String inventory : List.of("Items", "Item", "Inventory", "inventory", "Book", "RecordItem", "Bees")) {
                Tag value = existing.m_128423_(inventory);
                if ((value instanceof CompoundTag compound && !compound.m_128456_()) || (value instanceof ListTag list && !list.isEmpty())) {
                    job.restoreFailed++; return;
                }
            }
            CompoundTag cleaned = StructureData.sanitizeBlockEntity(imported);
            // Id and position always come from the live tile and target, so data copied elsewhere
            // cannot move or retype the block entity.
            cleaned.m_128359_("id", id.toString());
            cleaned.m_128405_("x", target.m_123341_());
            cleaned.m_128405_("y", target.m_123342_());
            cleaned.m_128405_("z", target.m_123343_());
            // If validation throws, the catch below counts the failure and the tile keeps its old
            // data.
            StructureData.validateBlockEntity(state, cleaned);
            tile.m_142466_(cleaned);
            tile.m_6596_();
            level.m_7260_(target, state, state, 2);
            job.restored++;
        } catch (Exception ignored) {
            job.restoreFailed++;
        }
    }

    private static void finish(ConstructionRitual ritual, ConstructionJobs jobs, ConstructionJobs.Job job) {
        jobs.remove(job.id); ritual.setFinished(); if (ritual.tile != null) ritual.tile.updateBlock();
    }

    /**
     * Checks only the anchor and the opposite corner. A size of 5x3x4 at anchor (10,64,20) gives
     * the last corner (14,66,23), and both corners must pass both level checks.
     */
    private static boolean boundsValid(ServerLevel level, StructureData structure, BlockPos anchor) {
        BlockPos last = anchor.m_7918_(structure.sizeX() - 1, structure.sizeY() - 1, structure.sizeZ() - 1);
        return !level.m_151570_(anchor) && !level.m_151570_(last) &&
                level.m_6857_().m_61937_(anchor) && level.m_6857_().m_61937_(last);
    }

    /**
     * Undoes setRitual when start must roll back, and turns off the LIT property when the block
     * state has one.
     */
    private static void resetBrazier(RitualBrazierTile brazier) {
        brazier.ritual = null;
        if (brazier.m_58904_() != null) {
            BlockState currentState = brazier.m_58900_();
            if (currentState.m_61138_(RitualBrazierBlock.LIT))
                brazier.m_58904_().m_7731_(brazier.m_58899_(), currentState.m_61124_(RitualBrazierBlock.LIT, false), 3);
            brazier.updateBlock();
        }
    }

    private static Item fuelItem() {
        // Returns null when the configured name does not parse or names no registered item; start
        // then treats fuel as unavailable.
        ResourceLocation id = ResourceLocation.m_135820_(ModConfig.FUEL_ITEM.get());
        return id == null || !ForgeRegistries.ITEMS.containsKey(id) ? null : ForgeRegistries.ITEMS.getValue(id);
    }
    private static int inventoryCount(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(item)) count += stack.m_41613_();
        }
        return count;
    }
    /**
     * Takes from slots in order; needing 5 with stacks of 3 and 4 takes all 3, then 2 of the 4.
     */
    private static void consumeFuel(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_150930_(item)) continue;
            int removed = Math.min(remaining, stack.m_41613_()); stack.m_41774_(removed); remaining -= removed;
        }
    }
    private static void message(ServerPlayer player, String key, Object... arguments) {
        // Message keys are prefixed with message.pellavik., so every key passed in must exist
        // under that prefix in the language files.
        player.m_213846_(Component.m_237110_("message.pellavik." + key, arguments));
    }
    private static void notice(ServerLevel level, ServerPlayer player, ConstructionJobs.Job job, String key) {
        // Throttles wait notices per job to one for every 100 time units, because the reason can
        // repeat on every tick.
        if (level.m_46467_() - job.lastNotice >= 100) { message(player, key); job.lastNotice = level.m_46467_(); }
    }

    /**
     * A placement event whose reported state is the state being proposed rather than the state
     * currently in the world, so listeners can refuse a block before it is set.
     */
    private static final class ProposedPlacement extends BlockEvent.EntityPlaceEvent {
        private final BlockState proposed;
        ProposedPlacement(BlockSnapshot snapshot, BlockState against, ServerPlayer player, BlockState proposed) {
            super(snapshot, against, player); this.proposed = proposed;
        }
        @Override public BlockState getPlacedBlock() { return proposed; }
        @Override public BlockState getState() { return proposed; }
    }

    /**
     * Collects the source providers near the brazier once. Providers that share the same source
     * tile are kept once, by identity, so their source is not counted twice. canPay and pay
     * re-check each provider's validity, because a tile may change between calls.
     */
    private static final class SourceBudget {
        final ServerLevel level;
        final BlockPos brazier;
        final List<ISpecialSourceProvider> providers = new ArrayList<>();
        final Set<ISourceTile> animated = Collections.newSetFromMap(new IdentityHashMap<>());
        SourceBudget(ServerLevel level, BlockPos brazier) {
            this.level = level; this.brazier = brazier; Set<ISourceTile> seen =
                    Collections.newSetFromMap(new IdentityHashMap<>());
            for (ISpecialSourceProvider provider : SourceUtil.canTakeSource(brazier, level, SOURCE_RANGE))
                if (provider.isValid() && provider.getSource() != null && seen.add(provider.getSource()))
                    providers.add(provider);
        }
        boolean canPay(int amount) {
            long available = 0;
            for (ISpecialSourceProvider provider : providers) {
                if (provider.isValid()) available += Math.max(0, provider.getSource().getSource());
                if (available >= amount) return true;
            }
            // Reached only when the total stays below the amount; a cost of 0 can still be paid
            // with no providers at all.
            return amount == 0;
        }
        boolean pay(int amount) {
            if (!canPay(amount)) return false;
            for (ISpecialSourceProvider provider : providers) {
                // Spends from providers in list order until the amount is covered, so the first
                // jars are drained before later ones are touched.
                if (amount <= 0) return true; if (!provider.isValid()) continue;
                ISourceTile source = provider.getSource();
                int take = Math.min(amount, Math.max(0, source.getSource()));
                if (take == 0) continue;
                source.removeSource(take);
                amount -= take;
                // The animated set limits the particle to one per source tile for each budget, and
                // placeBatch makes a new budget on every call.
                if (animated.add(source))
                    ParticleUtil.spawnFollowProjectile(level, provider.getCurrentPos(), brazier);
            }
            return amount == 0;
        }
    }
}
