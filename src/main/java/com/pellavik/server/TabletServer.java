/*
 * Serves construction tablet requests on the server: handle checks and dispatches each action
 * packet, importChunk reassembles an uploaded prefab and decodes it on one background worker, and
 * tick advances corner-to-corner region scans a slice at a time. All per-player state lives in
 * static maps keyed by player UUID, and the worker reaches that state only through callbacks
 * posted with server.execute. Tablet id and revision are captured when work starts and checked
 * again at each later step, so a swapped or edited tablet aborts the work. Logout clears one
 * player's entries, and server stop clears all of them.
 */
package com.pellavik.server;

import com.pellavik.PellaVik;
import com.pellavik.common.ConstructionTabletItem;
import com.pellavik.common.PrefabConstructionTabletItem;
import com.pellavik.config.ModConfig;
import com.pellavik.data.ConstructionTabletData;
import com.pellavik.data.SafeNbt;
import com.pellavik.data.StructureData;
import com.pellavik.network.ConstructionTabletNetwork;
import com.pellavik.ritual.RitualConstructionHandler;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Validates, rate-limits, bounds, scans, serializes and completes every tablet request. */
@Mod.EventBusSubscriber(modid = "pellavik")
public final class TabletServer {
    /**
     * Last accepted action time per player, read from the player's level; handle silently drops
     * any request arriving fewer than 3 units after it. The time is stored before validation, so a
     * rejected request also resets the window.
     */
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();

    /**
     * Wall-clock milliseconds at which each player last started an upload; a new chunk 0 within
     * 3000 ms of it is refused.
     */
    private static final Map<UUID, Long> LAST_IMPORT = new HashMap<>();
    /**
     * At most one upload per player. It is created by chunk 0 and removed on completion, on any
     * error, on CLEAR, at logout, or after 30000 ms in tick.
     */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();
    /**
     * Insertion order makes tick visit the oldest scans first; binding removes the old entry
     * before putting a new one, so a restarted scan moves to the end.
     */
    private static final Map<UUID, Scan> SCANS = new LinkedHashMap<>();
    /**
     * Players whose completed upload is queued or being decoded; while a player is in this set,
     * their next chunk 0 is refused.
     */
    private static final Set<UUID> DECODING = new HashSet<>();
    /**
     * A decoded structure kept with the exact bytes and config hash it came from, so a match on
     * both means the decoded data is still current.
     */
    private record CachedStructure(byte[] bytes, int policy, StructureData data) {}
    /**
     * The true flag makes this map access-ordered: each get moves the entry to the end, so the
     * first key is the least recently used. requireStructure keeps at most 4 entries, keyed by
     * tablet id.
     */
    private static final LinkedHashMap<UUID, CachedStructure> STRUCTURES =
            new LinkedHashMap<>(4, 0.75F, true);
    /**
     * A single thread with a bounded queue of 4 waiting tasks. With AbortPolicy, execute throws
     * RejectedExecutionException when the thread is busy and the queue is full, and importChunk
     * turns that into a busy message.
     */
    private static final ThreadPoolExecutor IMPORT_WORKER =
            new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(4), task -> {
                Thread thread = new Thread(task, "PellaVik import validation");
                // Daemon, so the worker never keeps the JVM alive after the server stops.
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.AbortPolicy());

    /**
     * Returns the stack in the given hand after checking the player state and that the item is a
     * ConstructionTabletItem. After TabletStructureBackups.recover runs, a non-null expected id
     * must equal the stack's id, so a tablet swapped since the screen opened is refused; a null
     * expected id skips only that comparison.
     */
    private static ItemStack held(ServerPlayer player, InteractionHand hand, UUID expected) {
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_6084_() || player.m_5833_()
                || !(stack.m_41720_() instanceof ConstructionTabletItem)) {
            throw new IllegalArgumentException("Hold the construction tablet used for this request.");
        }
        TabletStructureBackups.recover(stack);
        if (expected != null && !expected.equals(ConstructionTabletData.id(stack))) {
            throw new IllegalArgumentException("The held tablet changed; reopen the screen.");
        }
        return stack;
    }

    private static void requirePrefab(ItemStack stack) {
        if (!(stack.m_41720_() instanceof PrefabConstructionTabletItem)) {
            throw new IllegalArgumentException("This operation requires a prefab construction tablet.");
        }
    }

    /**
     * The client sends back the revision it last saw; any mismatch means the tablet changed since
     * then, so the request fails instead of acting on stale data.
     */
    private static void requireRevision(ItemStack stack, long revision) {
        if (ConstructionTabletData.revision(stack) != revision) {
            throw new IllegalArgumentException("The tablet changed; refresh and try again.");
        }
    }

    /**
     * Entry point for one tablet action packet. Every exception inside the try, including the
     * validation messages thrown by the helpers, is shown to the player through error and not
     * propagated.
     */
    public static void handle(ServerPlayer player, ConstructionTabletNetwork.Request request) {
        long now = player.m_284548_().m_46467_();
        Long last = LAST_ACTION.get(player.m_20148_());
        // Example: last at 100 and now at 102 gives 2 < 3, so the request is dropped with no
        // message; at 103 it passes.
        if (last != null && now - last < 3L) {
            return;
        }
        LAST_ACTION.put(player.m_20148_(), now);
        try {
            ItemStack stack = held(player, request.hand(), request.expectedId());
            // The id is ensured before the switch, so scans and the structure cache below always
            // have a key.
            ConstructionTabletData.ensureId(stack);

            switch (request.action()) {
                // Both corners need sneaking and a server-side hit check. Binding cancels any
                // running scan, because the region that scan covered may be about to change.
                case BIND_ONE, BIND_TWO -> {
                    if (!player.m_6144_()) {
                        throw new IllegalArgumentException("Sneak while selecting corners.");
                    }
                    validateHit(player, request);
                    String dimension = player.m_9236_().m_46472_()
                            .m_135782_().toString();
                    // An empty selection dimension means no corner is bound yet, so any dimension
                    // is accepted.
                    if (!ConstructionTabletData.selectionDimension(stack).isEmpty()
                            && !dimension.equals(
                                    ConstructionTabletData.selectionDimension(stack))) {
                        message(player, "dimension_mismatch");
                        return;
                    }
                    SCANS.remove(player.m_20148_());
                    ConstructionTabletData.bind(stack,
                            request.action() == ConstructionTabletNetwork.Action.BIND_ONE,
                            request.pos(), dimension);
                    ConstructionTabletData.setPreview(stack, false);
                    message(player, request.action()
                            == ConstructionTabletNetwork.Action.BIND_ONE
                            ? "point_one" : "point_two", request.pos().m_123344_());
                    BlockPos firstCorner = ConstructionTabletData.point(stack, true);
                    BlockPos secondCorner = ConstructionTabletData.point(stack, false);
                    // A scan starts only once both corners exist, so rebinding either corner
                    // rescans. The Scan constructor can throw on size or build height; the catch
                    // then reports the error and no scan is stored.
                    if (firstCorner != null && secondCorner != null) {
                        Scan scan = new Scan(player, stack, request.hand(),
                                firstCorner, secondCorner);
                        SCANS.put(player.m_20148_(), scan);
                        message(player, "scan_started", scan.total);
                    }
                    sync(player, request.hand(), ConstructionTabletNetwork.Purpose.SYNC, "");
                }
                // Without sneaking, clicking a RitualBrazierTile hands the tablet to the ritual
                // handler. Any other block sets the paste anchor, which needs a stored structure
                // and a target inside the world border and build height.
                case ANCHOR -> {
                    if (player.m_6144_()) {
                        throw new IllegalArgumentException("Release sneak to set the target.");
                    }
                    validateHit(player, request);
                    if (player.m_284548_().m_7702_(request.pos()) instanceof RitualBrazierTile tile) {
                        SCANS.remove(player.m_20148_());
                        RitualConstructionHandler.start(player, stack, tile);
                        // The stack is checked again after the ritual handler runs, and the sync
                        // is skipped when that check holds.
                        if (!stack.m_41619_()) {
                            sync(player, request.hand(), ConstructionTabletNetwork.Purpose.SYNC, "");
                        }
                        return;
                    }
                    requireStructure(stack);
                    // The anchor is derived from the clicked position together with the clicked
                    // face, not taken directly from the clicked position.
                    BlockPos anchor = request.pos().m_121945_(request.face());
                    if (!player.m_284548_().m_6857_().m_61937_(anchor)
                            || player.m_284548_().m_151570_(anchor)) {
                        throw new IllegalArgumentException("Target lies outside world bounds.");
                    }
                    ConstructionTabletData.anchor(stack, anchor,
                            player.m_9236_().m_46472_().m_135782_().toString());
                    ConstructionTabletData.setPreview(stack, true);
                    message(player, "anchor", anchor.m_123344_());
                    sync(player, request.hand(), ConstructionTabletNetwork.Purpose.SYNC, "");
                }
                case OPEN_HUD -> {
                    requirePrefab(stack);
                    sync(player, request.hand(), ConstructionTabletNetwork.Purpose.OPEN, "");
                }
                // On the server, saving only checks the prefab type, the revision and the stored
                // structure; the chosen format and the requested name go out through sync as a
                // SAVE purpose.
                case SAVE_NBT, SAVE_LITEMATIC -> {
                    requirePrefab(stack);
                    requireRevision(stack, request.revision());
                    requireStructure(stack);
                    sync(player, request.hand(), request.action()
                            == ConstructionTabletNetwork.Action.SAVE_NBT
                            ? ConstructionTabletNetwork.Purpose.SAVE_NBT
                            : ConstructionTabletNetwork.Purpose.SAVE_LITEMATIC, request.name());
                }
                // Preview needs a structure plus an anchor in the player's current dimension. A
                // missing anchor or a different dimension produces a message, not an error.
                case PREVIEW -> {
                    requireStructure(stack);
                    if (ConstructionTabletData.anchor(stack) == null) {
                        message(player, "missing_anchor");
                        return;
                    }
                    if (!player.m_9236_().m_46472_().m_135782_().toString()
                            .equals(ConstructionTabletData.anchorDimension(stack))) {
                        message(player, "dimension_mismatch");
                        return;
                    }
                    if (!ConstructionTabletData.preview(stack)) {
                        ConstructionTabletData.setPreview(stack, true);
                    }
                    sync(player, request.hand(), ConstructionTabletNetwork.Purpose.SYNC, "");
                }
                // The scan and upload are dropped together with the tablet data, so neither can
                // write into the cleared tablet afterwards.
                case CLEAR -> {
                    requirePrefab(stack);
                    requireRevision(stack, request.revision());
                    SCANS.remove(player.m_20148_());
                    UPLOADS.remove(player.m_20148_());
                    ConstructionTabletData.clear(stack);
                    message(player, "cleared");
                    sync(player, request.hand(), ConstructionTabletNetwork.Purpose.SYNC, "");
                }
                case CANCEL -> {
                    ConstructionTabletData.setPreview(stack, false);
                    sync(player, request.hand(), ConstructionTabletNetwork.Purpose.SYNC, "");
                }
                default -> {
                }
            }
        } catch (Exception exception) {
            error(player, exception);
        }
    }

    /**
     * Decodes the tablet's stored structure, reusing the cached copy when both the bytes and the
     * config hash match. Example: changing MAX_BLOCKS almost always changes the hash, so the next
     * call decodes again under the new limits. Throws when nothing is stored or only air is
     * stored.
     */
    private static StructureData requireStructure(ItemStack stack) {
        byte[] encoded = ConstructionTabletData.encodedStructure(stack);
        UUID id = ConstructionTabletData.id(stack);
        // Only the settings listed here feed the hash; changing any other setting leaves cached
        // entries in use.
        int policy = Objects.hash(ModConfig.MAX_EDGE.get(), ModConfig.MAX_VOLUME.get(),
                ModConfig.MAX_BLOCKS.get(), ModConfig.MAX_NBT_BYTES.get(), ModConfig.MAX_NBT_DEPTH.get(),
                ModConfig.KEEP_INVENTORIES.get(), ModConfig.SAVE_AIR.get(),
                ModConfig.BLOCK_BLACKLIST.get(), ModConfig.ALLOWED_BLOCK_ENTITIES.get());
        CachedStructure cached = STRUCTURES.get(id);
        StructureData data;
        if (cached != null && cached.policy == policy
                && Arrays.equals(encoded, cached.bytes)) {
            data = cached.data;
        } else {
            data = encoded == null ? null
                    : StructureData.fromNbt(SafeNbt.decompress(encoded));
            // Only successful decodes are cached, so a null result is worked out again on every
            // call.
            if (data != null) {
                // At 4 entries the first key, which is the least recently accessed under access
                // order, is evicted before the new entry goes in.
                if (STRUCTURES.size() >= 4) {
                    STRUCTURES.remove(STRUCTURES.keySet().iterator().next());
                }
                STRUCTURES.put(id, new CachedStructure(encoded, policy, data));
            }
        }
        if (data == null || data.nonAirCount() == 0) {
            throw new IllegalArgumentException("No saved non-air blocks. Select both corners or import a prefab first.");
        }
        return data;
    }

    /**
     * Repeats the ray trace on the server from the player's eye along the look direction, using
     * block outlines and ignoring fluids. It requires the trace to land on exactly the packet's
     * position and face, and that position must also pass the level's loaded and per-player
     * permission checks, so a client cannot name a block the player is not actually looking at
     * within reach.
     */
    private static void validateHit(ServerPlayer player, ConstructionTabletNetwork.Request request) {
        // Reach is capped at 32 blocks. Creative players get an extra 0.5.
        double max = Math.min(32.0, player.m_21133_(ForgeMod.BLOCK_REACH.get())
                + (player.m_7500_() ? 0.5 : 0.0));
        Vec3 eye = player.m_146892_();
        Vec3 look = eye.m_82549_(player.m_20252_(1.0F).m_82490_(max));
        BlockHitResult actual = player.m_9236_().m_45547_(new ClipContext(eye, look,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (actual.m_6662_() != HitResult.Type.BLOCK
                || !actual.m_82425_().equals(request.pos())
                || actual.m_82434_() != request.face()
                || !player.m_284548_().m_46805_(request.pos())
                || !player.m_284548_().m_7966_(player, request.pos())) {
            throw new IllegalArgumentException("Selection must be a reachable, permitted block under your crosshair.");
        }
    }

    /**
     * Receives one chunk of a compressed prefab. Chunk 0 opens the upload after the throttle and
     * capacity checks, later chunks must match it, and the chunk that completes the assembly hands
     * the bytes to IMPORT_WORKER.
     */
    public static void importChunk(ServerPlayer player, ConstructionTabletNetwork.ImportChunk packet) {
        try {
            // Shape and size are checked before the held item is looked at. A total of 0, or one
            // above MAX_COMPRESSED_BYTES, is refused.
            if (!ConstructionTabletNetwork.validChunk(packet.index(), packet.count(), packet.total(),
                    packet.bytes().length) || packet.total() == 0
                    || packet.total() > ModConfig.MAX_COMPRESSED_BYTES.get()) {
                throw new IllegalArgumentException("Invalid upload size or sequence.");
            }
            ItemStack stack = held(player, packet.hand(), packet.tablet());
            requirePrefab(stack);
            requireRevision(stack, packet.revision());
            // Unless ALLOW_SURVIVAL_IMPORT is on, a player must pass the m_7500_ check or the
            // m_20310_(2) check to import.
            if (!ModConfig.ALLOW_SURVIVAL_IMPORT.get() && !player.m_7500_()
                    && !player.m_20310_(2)) {
                throw new IllegalArgumentException("The server restricts prefab imports to creative players/operators.");
            }
            // Only chunk 0 starts an upload, so the throttle applies per upload, not per chunk.
            // Example: a start at 10000 ms blocks the next start until 13000 ms.
            if (packet.index() == 0) {
                long nowMillis = System.currentTimeMillis();
                if (DECODING.contains(player.m_20148_())
                        || nowMillis - LAST_IMPORT.getOrDefault(player.m_20148_(), 0L) < 3_000L) {
                    throw new IllegalArgumentException("Wait before importing another prefab.");
                }
                LAST_IMPORT.put(player.m_20148_(), nowMillis);
                // At most 8 players may upload at once; a player who already has an upload can
                // replace it even at the cap.
                if (UPLOADS.size() >= 8 && !UPLOADS.containsKey(player.m_20148_())) {
                    throw new IllegalArgumentException("The import service is busy; try again shortly.");
                }
                UPLOADS.put(player.m_20148_(), new Upload(packet));
            }
            Upload upload = UPLOADS.get(player.m_20148_());
            if (upload == null || !upload.matches(packet)) {
                throw new IllegalArgumentException("Upload no longer belongs to the held tablet.");
            }
            // add returns true once the assembly is complete. The upload is removed before
            // decoding, so a late duplicate chunk finds no upload and fails.
            if (upload.assembly.add(packet.index(), packet.count(), packet.total(), packet.bytes())) {
                UPLOADS.remove(player.m_20148_());
                byte[] encoded = upload.assembly.bytes();
                DECODING.add(player.m_20148_());
                MinecraftServer server = player.m_20194_();
                try {
                    // Decompression and validation run on the worker thread; tablet and player
                    // state is touched only inside the server.execute callbacks.
                    IMPORT_WORKER.execute(() -> {
                        try {
                            StructureData data = StructureData.fromNbt(SafeNbt.decompress(encoded));
                            data.validate();
                            if (data.nonAirCount() == 0) throw new IllegalArgumentException("The prefab contains no non-air blocks.");
                            // The tablet is checked again here because the player may have changed
                            // hand, item or revision while decoding ran. DECODING is cleared
                            // first, so a failure below still frees the player for another import.
                            server.execute(() -> {
                                DECODING.remove(player.m_20148_());
                                // When m_9232_ holds, the decoded result is dropped without
                                // touching the player.
                                if (player.m_9232_()) {
                                    return;
                                }
                                try {
                                    ItemStack target = held(player, packet.hand(), packet.tablet());
                                    requirePrefab(target);
                                    requireRevision(target, packet.revision());
                                    if (!ModConfig.ALLOW_SURVIVAL_IMPORT.get() && !player.m_7500_()
                                            && !player.m_20310_(2)) {
                                        throw new IllegalArgumentException("The server restricts prefab imports to creative players/operators.");
                                    }
                                    SCANS.remove(player.m_20148_());
                                    ConstructionTabletData.setStructure(target, data);
                                    ConstructionTabletData.setPreview(target, false);
                                    message(player, "imported", data.nonAirCount());
                                    sync(player, packet.hand(), ConstructionTabletNetwork.Purpose.SYNC, "");
                                } catch (Exception exception) {
                                    error(player, exception);
                                }
                            });
                        } catch (Exception exception) {
                            // Decode and validation failures are also reported on the server
                            // thread, after DECODING is cleared.
                            server.execute(() -> {
                                DECODING.remove(player.m_20148_());
                                if (!player.m_9232_()) error(player, exception);
                            });
                        }
                    });
                } catch (RejectedExecutionException rejected) {
                    DECODING.remove(player.m_20148_());
                    throw new IllegalArgumentException("The import service is busy; try again shortly.");
                }
            }
        } catch (Exception exception) {
            // Any failure aborts the whole upload, so the next attempt must start again at chunk
            // 0.
            UPLOADS.remove(player.m_20148_());
            error(player, exception);
        }
    }

    private static void sync(ServerPlayer player, InteractionHand hand,
            ConstructionTabletNetwork.Purpose purpose, String name) {
        ConstructionTabletNetwork.sync(player, hand, purpose, name);
    }

    private static void message(ServerPlayer player, String key, Object... args) {
        player.m_213846_(
                Component.m_237110_("message.pellavik." + key, args));
    }

    /**
     * Shows the exception message, or the class's simple name when the message is null, cut to at
     * most 240 characters; the untruncated text goes to the debug log.
     */
    private static void error(ServerPlayer player, Exception exception) {
        String text = exception.getMessage() == null
                ? exception.getClass().getSimpleName() : exception.getMessage();
        player.m_213846_(Component.m_237110_(
                "message.pellavik.error",
                text.substring(0, Math.min(text.length(), 240))));
        PellaVik.LOGGER.debug("Tablet request rejected: {}", text);
    }

    /**
     * Runs once per server tick, in the END phase. SCAN_PER_TICK is split evenly across active
     * scans with at least one cell each; example: 1000 with 3 scans gives 333 each, and 1000 with
     * 2000 scans gives 1 each.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        int budget = Math.max(1, ModConfig.SCAN_PER_TICK.get()
                / Math.max(1, SCANS.size()));
        Iterator<Scan> iterator = SCANS.values().iterator();
        while (iterator.hasNext()) {
            Scan scan = iterator.next();
            try {
                // step returns true when a scan finishes or stops. An exception also ends the
                // scan, and it is shown unless m_9232_ holds for that player.
                if (scan.step(budget)) iterator.remove();
            } catch (Exception exception) {
                iterator.remove();
                if (!scan.player.m_9232_()) error(scan.player, exception);
            }
        }
        // Uploads are dropped 30000 ms after creation, even if chunks are still arriving.
        UPLOADS.values().removeIf(upload -> System.currentTimeMillis()
                - upload.assembly.created > 30_000L);
        // ConstructionTabletNetwork.flush runs for every listed player after this tick's scan
        // steps.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ConstructionTabletNetwork.flush(player);
        }
    }

    /**
     * Drops every per-player entry, so a returning player starts with no scan, upload, throttle or
     * decode mark.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        SCANS.remove(id);
        UPLOADS.remove(id);
        LAST_ACTION.remove(id);
        LAST_IMPORT.remove(id);
        DECODING.remove(id);
        ConstructionTabletNetwork.removePlayer(id);
    }

    /**
     * These static maps outlive a single server instance within the same JVM, so everything is
     * cleared here. Only queued import tasks are removed; a task that is already running is left
     * alone.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        SCANS.clear();
        UPLOADS.clear();
        LAST_ACTION.clear();
        LAST_IMPORT.clear();
        DECODING.clear();
        STRUCTURES.clear();
        ConstructionTabletNetwork.clearServer();
        IMPORT_WORKER.getQueue().clear();
    }

    /**
     * Keeps the first chunk so later chunks can be matched against it, together with the assembly
     * that collects the bytes.
     */
    private static final class Upload {
        final ConstructionTabletNetwork.ImportChunk first;
        final ConstructionTabletNetwork.Assembly assembly;

        Upload(ConstructionTabletNetwork.ImportChunk packet) {
            this.first = packet;
            this.assembly = new ConstructionTabletNetwork.Assembly(
                    packet.transfer(), packet.count(), packet.total());
        }

        /**
         * A chunk belongs to this upload only if its transfer id, tablet id, revision and hand all
         * equal those of chunk 0.
         */
        boolean matches(ConstructionTabletNetwork.ImportChunk packet) {
            return first.transfer().equals(packet.transfer())
                    && first.tablet().equals(packet.tablet())
                    && first.revision() == packet.revision()
                    && first.hand() == packet.hand();
        }
    }

    /**
     * Incremental capture of the box between two corners, walked by a cursor over total = sx * sy
     * * sz cells. Tablet id, revision and dimension are fixed at creation and checked again on
     * every step.
     */
    private static final class Scan {
        final ServerPlayer player;
        final InteractionHand hand;
        final UUID tablet;
        final long revision;
        final String dimension;
        final BlockPos min;
        final int sx;
        final int sy;
        final int sz;
        final long total;
        final List<StructureData.BlockEntry> entries = new ArrayList<>();
        long cursor;
        long lastStatus;
        long retainedBytes;

        /**
         * Edge lengths are computed in long so the subtraction cannot overflow, and toIntExact
         * throws if a result does not fit in an int. Example: x corners 10 and -3 give 13 + 1 =
         * 14. validateSize runs before the build-height check.
         */
        Scan(ServerPlayer player, ItemStack stack, InteractionHand hand, BlockPos a, BlockPos b) {
            this.player = player;
            this.hand = hand;
            this.tablet = ConstructionTabletData.id(stack);
            this.revision = ConstructionTabletData.revision(stack);
            this.dimension = player.m_9236_().m_46472_().m_135782_().toString();
            this.sx = Math.toIntExact(Math.abs((long) a.m_123341_() - b.m_123341_()) + 1);
            this.sy = Math.toIntExact(Math.abs((long) a.m_123342_() - b.m_123342_()) + 1);
            this.sz = Math.toIntExact(Math.abs((long) a.m_123343_() - b.m_123343_()) + 1);
            StructureData.validateSize(sx, sy, sz);
            this.min = new BlockPos(Math.min(a.m_123341_(), b.m_123341_()),
                    Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()));
            // Both the lowest corner and the opposite corner, min plus each size minus one, are
            // checked against build height.
            if (player.m_9236_().m_151570_(min)
                    || player.m_9236_().m_151570_(min.m_7918_(sx - 1, sy - 1, sz - 1))) {
                throw new IllegalArgumentException("Selection exceeds build height.");
            }
            // The product is computed in long because three int edges can multiply past int range.
            this.total = (long) sx * sy * sz;
        }

        /**
         * Processes up to budget cells and returns true when the scan is done or abandoned. It
         * returns true with no message when m_9232_ holds, m_6084_ fails, or the player's
         * dimension differs from the one recorded at start; a swapped tablet or changed revision
         * throws instead, and tick reports it.
         */
        boolean step(int budget) {
            if (player.m_9232_() || !player.m_6084_()
                    || !dimension.equals(player.m_9236_().m_46472_().m_135782_().toString())) {
                return true;
            }
            ItemStack stack = held(player, hand, tablet);
            requireRevision(stack, revision);
            long quota = budget;
            while (quota-- > 0 && cursor < total) {
                // Cursor walks x fastest, then z, then y.
                int x = (int) (cursor % sx);
                // Example with sx = 4 and sz = 3: cursor 13 gives x = 13 % 4 = 1, z = (13 / 4) % 3
                // = 0 and y = 13 / 12 = 1.
                int z = (int) ((cursor / sx) % sz);
                int y = (int) (cursor / ((long) sx * sz));
                BlockPos relative = new BlockPos(x, y, z);
                BlockPos absolute = min.m_121955_(relative);
                // Any unloaded, out-of-border or protected cell throws and ends the scan, so a
                // partial structure is never saved.
                if (!player.m_284548_().m_46805_(absolute)) {
                    throw new IllegalArgumentException("Selection contains an unloaded chunk; keep the whole region loaded.");
                }
                if (!player.m_284548_().m_6857_().m_61937_(absolute)
                        || !player.m_284548_().m_7966_(player, absolute)) {
                    throw new IllegalArgumentException("Selection contains protected or out-of-bounds blocks.");
                }
                BlockState state = player.m_9236_().m_8055_(absolute);
                // Non-air entries are captured, and air too when SAVE_AIR is on. The
                // blacklist and the MAX_BLOCKS limit apply to every captured entry, air included.
                if (!state.m_60795_() || ModConfig.SAVE_AIR.get()) {
                    if (ModConfig.isBlocked(state)) {
                        throw new IllegalArgumentException("Blocked block in selection: "
                                + BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()));
                    }
                    // The count is checked before the add, so no more than MAX_BLOCKS entries are
                    // ever kept.
                    if (entries.size() >= ModConfig.MAX_BLOCKS.get()) {
                        throw new IllegalArgumentException("Selection contains too many saved blocks.");
                    }
                    CompoundTag blockEntity = null;
                    // Block entity data is copied only when SAVE_BLOCK_ENTITIES is on.
                    // validateBlockEntity can then reject it, which aborts the whole scan.
                    if (ModConfig.SAVE_BLOCK_ENTITIES.get()
                            && player.m_9236_().m_7702_(absolute) != null) {
                        blockEntity = player.m_9236_().m_7702_(absolute).m_187480_();
                    }
                    StructureData.BlockEntry entry =
                            new StructureData.BlockEntry(relative, state, blockEntity);
                    if (entry.blockEntity() != null) {
                        StructureData.validateBlockEntity(state, entry.blockEntity());
                    }
                    // Memory estimate of 256 bytes per entry plus the estimated NBT size; example:
                    // 1000 entries without block entities count 256000 bytes against
                    // MAX_NBT_BYTES.
                    retainedBytes += 256L + (entry.blockEntity() == null
                            ? 0L : SafeNbt.estimatedBytes(entry.blockEntity()));
                    if (retainedBytes > ModConfig.MAX_NBT_BYTES.get()) {
                        throw new IllegalArgumentException("Captured block entity data exceeds the memory limit.");
                    }
                    entries.add(entry);
                }
                cursor++;
            }
            // After the last cell, the capture is validated and must hold non-air blocks, since an
            // all-air box can pass when SAVE_AIR is on. It is then written into the tablet and
            // synced.
            if (cursor == total) {
                StructureData captured = new StructureData(sx, sy, sz, entries, "Construction",
                        player.m_36316_().getName(), System.currentTimeMillis(), PellaVik.VERSION);
                captured.validate();
                if (captured.nonAirCount() == 0) {
                    throw new IllegalArgumentException("Selection contains no non-air blocks.");
                }
                ConstructionTabletData.setStructure(stack, captured);
                message(player, "saved", captured.nonAirCount(), sx, sy, sz);
                sync(player, hand, ConstructionTabletNetwork.Purpose.SYNC, "");
                return true;
            }
            // Progress is shown at most once per 100 time units, and lastStatus starts at 0.
            // Example: cursor 50 of total 200 shows 50 * 100 / 200 = 25 percent, with integer
            // division rounding down.
            if (player.m_284548_().m_46467_() - lastStatus >= 100L) {
                lastStatus = player.m_284548_().m_46467_();
                player.m_5661_(Component.m_237110_(
                        "message.pellavik.scan_progress", cursor * 100 / total), true);
            }
            return false;
        }
    }
}
