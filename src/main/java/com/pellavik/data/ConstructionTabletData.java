/*
 * Stores a construction tablet's state in one compound inside an item stack's tag. That state
 * covers two selection corners with their dimension, a target anchor, a preview flag, and a
 * gzip-compressed structure with summary fields. Most mutators copy the current compound, edit the
 * copy and pass it to write, which ensures an Id and bumps Revision before putting the compound
 * back on the stack. Structure bytes pass through SafeNbt in both directions and are archived on a
 * running server through TabletStructureBackups. setPreview needs an earlier setStructure and
 * anchor call, and bind keeps both corners in one dimension.
 */
package com.pellavik.data;

import com.pellavik.server.TabletStructureBackups;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

// NBT tag type ids used below: 4 = long, 7 = byte array, 10 = compound.
public final class ConstructionTabletData {
    private static final String ROOT = "PellaVik";

    private ConstructionTabletData() {}

    /**
     * Returns the stored compound when it exists with the compound type, otherwise a fresh empty
     * compound that is not attached to the stack.
     */
    private static CompoundTag read(ItemStack stack) {
        CompoundTag item = stack.m_41783_();
        return item != null && item.m_128425_(ROOT, 10)
                ? item.m_128469_(ROOT) : new CompoundTag();
    }

    private static void write(ItemStack stack, CompoundTag data) {
        // Id is assigned once and then kept on later writes, so a tablet keeps its identity.
        // Revision rises by one per write, and a negative stored value counts as 0: -5 becomes 1
        // and 7 becomes 8.
        if (!data.m_128403_("Id")) data.m_128362_("Id", UUID.randomUUID());
        data.m_128356_("Revision", Math.max(0L, data.m_128454_("Revision")) + 1L);
        stack.m_41784_().m_128365_(ROOT, data);
    }

    /** Returns metadata only, excluding the structure payload. */
    public static CompoundTag metadata(ItemStack stack) {
        CompoundTag full = read(stack);
        CompoundTag summary = new CompoundTag();
        // Copies every key except the compressed Structure bytes, so details can be shown or sent
        // without the payload. Each value is copied, so edits to the summary do not reach the
        // stack.
        for (String key : full.m_128431_()) {
            if (!"Structure".equals(key)) summary.m_128365_(key, full.m_128423_(key).m_6426_());
        }
        // HasStructure is true if the bytes exist or the flag was already set, so a summary made
        // from a compound without the payload still reports a structure.
        summary.m_128379_("HasStructure", full.m_128425_("Structure", 7) || full.m_128471_("HasStructure"));
        return summary;
    }

    public static @Nullable UUID id(ItemStack stack) {
        CompoundTag data = read(stack);
        return data.m_128403_("Id") ? data.m_128342_("Id") : null;
    }

    public static UUID ensureId(ItemStack stack) {
        UUID existing = id(stack);
        if (existing != null) return existing;
        // Works on a copy because write adds Id and Revision to the compound it is given. The new
        // id is then read back from that same copy, and Revision also moves forward.
        CompoundTag next = read(stack).m_6426_();
        write(stack, next);
        return next.m_128342_("Id");
    }

    public static long revision(ItemStack stack) { return read(stack).m_128454_("Revision"); }

    @Nullable
    public static byte[] encodedStructure(ItemStack stack) {
        CompoundTag data = read(stack);
        if (!data.m_128425_("Structure", 7)) return null;
        byte[] bytes = data.m_128463_("Structure");
        // Rejects empty or oversized payloads with the same limit that SafeNbt.decompress applies.
        // The clone keeps callers from altering the stored array.
        if (bytes.length == 0 || bytes.length > SafeNbt.compressedLimit())
            throw new IllegalArgumentException("Stored structure exceeds compressed byte limit");
        return bytes.clone();
    }

    public static @Nullable StructureData structure(ItemStack stack) {
        CompoundTag data = read(stack);
        if (!data.m_128425_("Structure", 7)) return null;
        // Decompression bounds size and nesting before StructureData is built from the tag.
        return StructureData.fromNbt(SafeNbt.decompress(data.m_128463_("Structure")));
    }

    public static void setStructure(ItemStack stack, StructureData structure) {
        // Validation and compression run before any state changes, so a failure here leaves the
        // stack as it was.
        structure.validate();
        byte[] encoded = SafeNbt.compress(structure.toNbt());
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && !server.m_18695_()) throw new IllegalStateException("Item structures must be written on the server thread");
        // With no running server the archive step is skipped and sha stays empty.
        String sha = server == null ? "" : TabletStructureBackups.get(server).archive(encoded);
        CompoundTag data = read(stack).m_6426_();
        data.m_128382_("Structure", encoded);
        // The key is removed when no archive key was produced, so an earlier structure's key never
        // stays attached to a new structure.
        if (!sha.isEmpty()) data.m_128359_("StructureKey", sha); else data.m_128473_("StructureKey");
        data.m_128405_("SizeX", structure.sizeX()); data.m_128405_("SizeY", structure.sizeY()); data.m_128405_("SizeZ", structure.sizeZ());
        data.m_128405_("BlockCount", structure.nonAirCount());
        data.m_128359_("Name", structure.name()); data.m_128359_("Author", structure.author());
        data.m_128356_("CreatedAt", structure.createdAt()); data.m_128359_("ModVersion", structure.modVersion());
        // Preview is reset, so it must be turned on again through setPreview after each new
        // structure.
        data.m_128379_("HasStructure", true); data.m_128379_("Preview", false);
        write(stack, data);
    }

    /** Server-side recovery: puts a compressed backup back if the tablet holds no structure. */
    public static void restoreEncodedFromBackup(ItemStack stack, byte[] encoded) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_())
            throw new IllegalStateException("Backups can only be restored by the server");
        if (encoded.length == 0 || encoded.length > SafeNbt.compressedLimit())
            throw new IllegalArgumentException("Invalid backup size");
        CompoundTag data = read(stack);
        // Fills only an empty slot and never overwrites an existing structure.
        if (!data.m_128425_("Structure", 7)) data.m_128382_("Structure", encoded);
    }

    public static void clear(ItemStack stack) {
        CompoundTag old = read(stack);
        CompoundTag next = new CompoundTag();
        // Only Id and Revision survive, and write then increments Revision, so a cleared tablet
        // keeps its identity and its counter still moves forward.
        if (old.m_128403_("Id")) next.m_128362_("Id", old.m_128342_("Id"));
        next.m_128356_("Revision", old.m_128454_("Revision"));
        write(stack, next);
    }

    public static void bind(ItemStack stack, boolean first, BlockPos pos, String dimension) {
        validateDimension(dimension);
        CompoundTag data = read(stack).m_6426_();
        String currentDimension = data.m_128461_("SelectionDimension");
        // A corner in another dimension is refused only while the opposite corner is stored. With
        // no opposite corner, setting this corner moves the selection to the new dimension.
        if (!currentDimension.isEmpty() && !currentDimension.equals(dimension)
                && data.m_128425_(first ? "Point2" : "Point1", 4))
            throw new IllegalArgumentException("Selection points must be in the same dimension; clear the tablet first");
        // Positions are stored as packed longs, which point unpacks.
        data.m_128356_(first ? "Point1" : "Point2", pos.m_121878_());
        data.m_128359_("SelectionDimension", dimension);
        // Any corner change turns preview off.
        data.m_128379_("Preview", false);
        write(stack, data);
    }

    public static @Nullable BlockPos point(ItemStack stack, boolean first) {
        CompoundTag data = read(stack);
        String key = first ? "Point1" : "Point2";
        return data.m_128425_(key, 4) ? BlockPos.m_122022_(data.m_128454_(key)) : null;
    }

    public static String selectionDimension(ItemStack stack) { return read(stack).m_128461_("SelectionDimension"); }

    public static void anchor(ItemStack stack, BlockPos pos, String dimension) {
        validateDimension(dimension);
        CompoundTag data = read(stack).m_6426_();
        data.m_128356_("Anchor", pos.m_121878_());
        data.m_128359_("AnchorDimension", dimension);
        write(stack, data);
    }

    public static @Nullable BlockPos anchor(ItemStack stack) {
        CompoundTag data = read(stack);
        return data.m_128425_("Anchor", 4) ? BlockPos.m_122022_(data.m_128454_("Anchor")) : null;
    }

    public static String anchorDimension(ItemStack stack) { return read(stack).m_128461_("AnchorDimension"); }

    public static void setPreview(ItemStack stack, boolean enabled) {
        CompoundTag data = read(stack).m_6426_();
        // Turning preview on needs both a stored structure and an anchor, while turning it off is
        // always allowed.
        if (enabled && (!data.m_128425_("Structure", 7) || !data.m_128425_("Anchor", 4)))
            throw new IllegalArgumentException("A saved structure and target anchor are required");
        data.m_128379_("Preview", enabled);
        write(stack, data);
    }

    public static boolean preview(ItemStack stack) { return read(stack).m_128471_("Preview"); }

    private static void validateDimension(String dimension) {
        // Rejects null, strings over 256 characters, and strings that do not parse as a resource
        // location.
        if (dimension == null || dimension.length() > 256 || ResourceLocation.m_135820_(dimension) == null)
            throw new IllegalArgumentException("Invalid dimension identifier");
    }
}
