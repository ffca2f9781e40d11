/*
 * Moves tablet structure data between client and server over one Forge channel. Small Request
 * packets go to the server, compressed structure bytes go up as ImportChunk packets and come down
 * as SnapshotChunk packets. Each payload is split into CHUNK_BYTES slices that share a transfer
 * UUID plus index, count and total, and validChunk checks these against each other. Uploads are
 * sent at once by importCompressed, while sync queues downloads per player in OUTGOING and flush
 * releases them two at a time. On the client, ClientTransfers rebuilds each download with an
 * Assembly and passes the result to ClientTabletController.
 */
package com.pellavik.network;

import com.pellavik.PellaVik;
import com.pellavik.client.ClientTabletController;
import com.pellavik.data.ConstructionTabletData;
import com.pellavik.data.SafeNbt;
import com.pellavik.data.StructureData;
import com.pellavik.server.TabletServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ConstructionTabletNetwork {
    /**
     * Size of every slice except the last. With the 1,048,576-byte cap, a transfer has at most 43
     * slices.
     */
    public static final int CHUNK_BYTES = 24576;
    public static final int MAX_TRANSFER_BYTES = 1_048_576;

    public enum Action { BIND_ONE, BIND_TWO, ANCHOR, OPEN_HUD, SAVE_NBT, SAVE_LITEMATIC, PREVIEW, CLEAR, CANCEL }
    public enum Purpose { SYNC, OPEN, SAVE_NBT, SAVE_LITEMATIC }

    /**
     * The channel accepts a peer only when its version string equals this one, so a change to the
     * wire format should change this value.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("pellavik", "tablets"), () -> PROTOCOL,
            PROTOCOL::equals, PROTOCOL::equals);
    /**
     * Server-side download queues keyed by player UUID. sync fills them, flush drains them, and
     * removePlayer and clearServer drop them.
     */
    private static final Map<UUID, ArrayDeque<SnapshotChunk>> OUTGOING = new HashMap<>();

    /**
     * Packet IDs 0, 1 and 2 must match on both sides. This must run before any send on CHANNEL.
     */
    public static void register() {
        CHANNEL.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Request::encode).decoder(Request::decode).consumerMainThread(Request::handle).add();
        CHANNEL.messageBuilder(ImportChunk.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ImportChunk::encode).decoder(ImportChunk::decode).consumerMainThread(ImportChunk::handle).add();
        CHANNEL.messageBuilder(SnapshotChunk.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SnapshotChunk::encode).decoder(SnapshotChunk::decode).consumerMainThread(SnapshotChunk::handle).add();
    }

    /**
     * Returns without sending when there is no local player. A null face becomes UP and the name
     * is cut to 96 characters, so the fixed writes in Request.encode always have a value within
     * limits.
     */
    public static void request(Action action, InteractionHand hand, BlockPos pos, Direction face, String name) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        ItemStack stack = player.m_21120_(hand);
        CHANNEL.sendToServer(new Request(action, hand, ConstructionTabletData.id(stack),
                ConstructionTabletData.revision(stack), pos, face == null ? Direction.UP : face, limitText(name)));
    }

    public static void importStructure(InteractionHand hand, UUID tablet, long revision, StructureData structure) {
        importCompressed(hand, tablet, revision, SafeNbt.compress(structure.toNbt()));
    }

    /**
     * Throws rather than sending anything when the payload is empty, larger than
     * MAX_TRANSFER_BYTES, or has no tablet id. Every slice is sent immediately under one fresh
     * transfer UUID. Example: 50,000 bytes gives count (50000+24575)/24576 = 3, with slices of
     * 24,576, 24,576 and 848 bytes.
     */
    public static void importCompressed(InteractionHand hand, UUID tablet, long revision, byte[] bytes) {
        if (bytes == null || bytes.length == 0 || bytes.length > MAX_TRANSFER_BYTES || tablet == null) {
            throw new IllegalArgumentException("Invalid import payload.");
        }
        UUID transfer = UUID.randomUUID();
        int count = Math.max(1, (bytes.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
        for (int i = 0; i < count; i++) {
            int from = i * CHUNK_BYTES, to = Math.min(bytes.length, from + CHUNK_BYTES);
            CHANNEL.sendToServer(new ImportChunk(transfer, tablet, revision, hand, i, count, bytes.length, Arrays.copyOfRange(bytes, from, to)));
        }
    }

    /**
     * A tablet with no stored structure still produces one empty slice with total 0, which the
     * client turns into a null structure.
     */
    public static void sync(ServerPlayer player, InteractionHand hand, Purpose purpose, String name) {
        ItemStack stack = player.m_21120_(hand);
        UUID id = ConstructionTabletData.ensureId(stack);
        byte[] encoded = ConstructionTabletData.encodedStructure(stack);
        byte[] bytes = encoded == null ? new byte[0] : encoded;
        var queue = OUTGOING.computeIfAbsent(player.m_20148_(), ignored -> new ArrayDeque<>());
        // A new SYNC supersedes queued SYNC slices. If an older sync was already partly sent, its
        // client assembly never completes and ages out after 30 seconds.
        if (purpose == Purpose.SYNC) queue.removeIf(chunk -> chunk.purpose == Purpose.SYNC);
        // The limit is checked before this transfer's slices are added, so the queue can end up
        // above 150 by one transfer's count.
        if (queue.size() > 150) throw new IllegalArgumentException("Too many pending downloads; please wait.");
        UUID transfer = UUID.randomUUID();
        int count = Math.max(1, (bytes.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
        var metadata = ConstructionTabletData.metadata(stack);
        for (int i = 0; i < count; i++) {
            int from = i * CHUNK_BYTES, to = Math.min(bytes.length, from + CHUNK_BYTES);
            queue.add(new SnapshotChunk(transfer, id, ConstructionTabletData.revision(stack), hand, purpose,
                    limitText(name), metadata, i, count, bytes.length, Arrays.copyOfRange(bytes, from, to)));
        }
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
    }

    public static void flush(ServerPlayer player) {
        var queue = OUTGOING.get(player.m_20148_());
        if (queue == null) return;
        // At most two chunks per call, so large downloads are spread out.
        for (int i = 0; i < 2 && !queue.isEmpty(); i++) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), queue.remove());
        }
        // Removing the emptied queue keeps OUTGOING from holding an entry for every player who
        // ever downloaded.
        if (queue.isEmpty()) OUTGOING.remove(player.m_20148_());
    }

    public static void removePlayer(UUID id) {
        OUTGOING.remove(id);
    }

    public static void clearServer() {
        OUTGOING.clear();
    }

    public static void clearClientTransfers() {
        ClientTransfers.PENDING.clear();
    }

    /**
     * Caps names at 96 characters to match the 96-character string limit used when encoding and
     * decoding.
     */
    private static String limitText(String value) {
        return value == null ? "" : value.substring(0, Math.min(96, value.length()));
    }

    /**
     * expectedId may be null, so it travels behind a presence flag written by writeNullableUuid.
     */
    public record Request(Action action, InteractionHand hand, UUID expectedId, long revision,
                   BlockPos pos, Direction face, String name) {
        void encode(FriendlyByteBuf buffer) {
            buffer.m_130068_(action);
            buffer.m_130068_(hand);
            writeNullableUuid(buffer, expectedId);
            buffer.writeLong(revision);
            buffer.m_130064_(pos);
            buffer.m_130068_(face);
            buffer.m_130072_(name, 96);
        }

        /**
         * Fields must be read in exactly the order encode writes them, because the buffer carries
         * no field tags.
         */
        static Request decode(FriendlyByteBuf buffer) {
            return new Request(buffer.m_130066_(Action.class), buffer.m_130066_(InteractionHand.class),
                    readNullableUuid(buffer), buffer.readLong(), buffer.m_130135_(),
                    buffer.m_130066_(Direction.class), buffer.m_130136_(96));
        }

        /**
         * Packets with no sending player are ignored but still marked handled.
         */
        void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) TabletServer.handle(player, this);
            context.get().setPacketHandled(true);
        }
    }

    public record ImportChunk(UUID transfer, UUID tablet, long revision, InteractionHand hand,
                       int index, int count, int total, byte[] bytes) {
        void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(transfer);
            buffer.m_130077_(tablet);
            buffer.writeLong(revision);
            buffer.m_130068_(hand);
            buffer.m_130130_(index);
            buffer.m_130130_(count);
            buffer.m_130130_(total);
            buffer.m_130087_(bytes);
        }

        /**
         * CHUNK_BYTES is passed when reading the byte array, tying the decoded slice to the same
         * size used for splitting.
         */
        static ImportChunk decode(FriendlyByteBuf buffer) {
            return new ImportChunk(buffer.m_130259_(), buffer.m_130259_(), buffer.readLong(),
                    buffer.m_130066_(InteractionHand.class), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.m_130101_(CHUNK_BYTES));
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            ServerPlayer player = context.get().getSender();
            if (player != null) TabletServer.importChunk(player, this);
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Every slice repeats the tablet, revision, hand, purpose, name and metadata, but
     * ClientTransfers only uses these from the final slice.
     */
    public record SnapshotChunk(UUID transfer, UUID tablet, long revision, InteractionHand hand,
                         Purpose purpose, String name, CompoundTag metadata,
                         int index, int count, int total, byte[] bytes) {
        void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(transfer);
            buffer.m_130077_(tablet);
            buffer.writeLong(revision);
            buffer.m_130068_(hand);
            buffer.m_130068_(purpose);
            buffer.m_130072_(name, 96);
            buffer.m_130079_(metadata);
            buffer.m_130130_(index);
            buffer.m_130130_(count);
            buffer.m_130130_(total);
            buffer.m_130087_(bytes);
        }

        /**
         * Decoding throws if the metadata tag reads as null, so a SnapshotChunk never carries null
         * metadata.
         */
        static SnapshotChunk decode(FriendlyByteBuf buffer) {
            return new SnapshotChunk(buffer.m_130259_(), buffer.m_130259_(), buffer.readLong(),
                    buffer.m_130066_(InteractionHand.class), buffer.m_130066_(Purpose.class),
                    buffer.m_130136_(96), Objects.requireNonNull(buffer.m_130260_()),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130101_(CHUNK_BYTES));
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            // The client code only runs on the client dist, so a dedicated server never loads
            // ClientTransfers.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientTransfers.accept(this));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Accepts a slice only if total is within 0..MAX_TRANSFER_BYTES, count is what splitting total
     * would give, index is in range and length equals that slice's expected size. Example: total
     * 50,000, index 2 needs count 3 and length min(24576, 50000-49152) = 848. Total 0 needs count
     * 1, index 0 and length 0.
     */
    public static boolean validChunk(int index, int count, int total, int length) {
        if (total < 0 || total > MAX_TRANSFER_BYTES || count != Math.max(1, (total + CHUNK_BYTES - 1) / CHUNK_BYTES)
                || index < 0 || index >= count) return false;
        return length == Math.min(CHUNK_BYTES, total - index * CHUNK_BYTES);
    }

    /**
     * Rebuilds one transfer from slices that must arrive in order starting at index 0. The count
     * and total are fixed when it is created, and the 30-second lifetime starts then too.
     */
    public static final class Assembly {
        public final UUID transfer;
        public final int count, total;
        public final long created = System.currentTimeMillis();
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private int next;

        public Assembly(UUID transfer, int count, int total) {
            this.transfer = transfer;
            this.count = count;
            this.total = total;
        }

        /**
         * Throws if the assembly is older than 30 seconds, the slice fails validChunk, count or
         * total differ from the first slice, or the index is not the next expected one. Returns
         * true only after the last slice is written, so with count 3 it returns false, false, then
         * true.
         */
        public boolean add(int index, int count, int total, byte[] bytes) {
            if (System.currentTimeMillis() - created > 30_000L || !validChunk(index, count, total, bytes.length)
                    || this.count != count || this.total != total || index != next) {
                throw new IllegalArgumentException("Invalid or expired transfer.");
            }
            buffer.writeBytes(bytes);
            next++;
            return next == count;
        }

        public byte[] bytes() {
            return buffer.toByteArray();
        }
    }

    private static final class ClientTransfers {
        private static final Map<UUID, Assembly> PENDING = new LinkedHashMap<>();

        /**
         * Expired assemblies are purged first, so a stalled download cannot block new ones for
         * longer than 30 seconds.
         */
        static void accept(SnapshotChunk chunk) {
            try {
                PENDING.values().removeIf(assembly -> System.currentTimeMillis() - assembly.created > 30_000L);
                if (!validChunk(chunk.index(), chunk.count(), chunk.total(), chunk.bytes().length)) {
                    throw new IllegalArgumentException("Invalid structure download.");
                }
                // Index 0 always starts a fresh assembly, replacing any earlier one with the same
                // transfer UUID. When four are already pending, all of them are dropped to make
                // room.
                if (chunk.index() == 0) {
                    if (PENDING.size() >= 4) PENDING.clear();
                    PENDING.put(chunk.transfer(), new Assembly(chunk.transfer(), chunk.count(), chunk.total()));
                }
                Assembly assembly = PENDING.get(chunk.transfer());
                // A later slice with no matching assembly is dropped silently. This happens when
                // its assembly expired, was cleared, or its first slice never arrived.
                if (assembly == null) return;
                if (!assembly.add(chunk.index(), chunk.count(), chunk.total(), chunk.bytes())) return;
                PENDING.remove(chunk.transfer());
                // Only the final slice's fields are used here. A zero total means the tablet holds
                // no structure.
                StructureData structure = chunk.total() == 0 ? null
                        : StructureData.fromNbt(SafeNbt.decompress(assembly.bytes()));
                ClientTabletController.receive(chunk.tablet(), chunk.revision(), chunk.hand(),
                        chunk.metadata(), structure, chunk.purpose(), chunk.name());
            } catch (RuntimeException ex) {
                PENDING.remove(chunk.transfer());
                PellaVik.LOGGER.warn("Rejected structure download: {}", ex.getMessage());
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(
                            Component.m_237110_("message.pellavik.error", ex.getMessage()), false);
                }
            }
        }
    }

    private static UUID readNullableUuid(FriendlyByteBuf buffer) {
        return buffer.readBoolean() ? buffer.m_130259_() : null;
    }

    private static void writeNullableUuid(FriendlyByteBuf buffer, UUID id) {
        buffer.writeBoolean(id != null);
        if (id != null) buffer.m_130077_(id);
    }
}
