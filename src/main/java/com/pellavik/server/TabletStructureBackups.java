/*
 * Keeps each encoded tablet structure payload once in server saved data, keyed by the lower-case
 * hex SHA-256 of its bytes. archive stores a payload and returns its key, which a tablet can carry
 * as "StructureKey". recover uses that key to put the bytes back onto a tablet whose "Structure"
 * array is gone. load rebuilds the map from the "Blobs" compound that m_7176_ writes. It drops
 * entries with malformed keys, mismatched hashes or broken limits. usedBytes holds the summed
 * payload length, so limits are checked without rescanning.
 */
package com.pellavik.server;

import com.pellavik.PellaVik;
import com.pellavik.common.ConstructionTabletItem;
import com.pellavik.config.ModConfig;
import com.pellavik.data.ConstructionTabletData;
import com.pellavik.data.SafeNbt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/** Deduplicated, byte/count bounded tablet payload archive kept in the overworld's saved data. */
public final class TabletStructureBackups extends SavedData {
    public static final String STORAGE_NAME = "pellavik_tablet_structures";
    private static final long HARD_BYTES = 512L * 1024L * 1024L;
    private static final int HARD_COUNT = 65_536;
    /**
     * Insertion order is kept, so saving writes entries in the order load sorted them or archive
     * added them.
     */
    private final Map<String, byte[]> blobs = new LinkedHashMap<>();
    /**
     * The sum of the lengths of all stored arrays; every put must add to it.
     */
    private long usedBytes;

    public static TabletStructureBackups get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(TabletStructureBackups::load,
                TabletStructureBackups::new, STORAGE_NAME);
    }

    public String archive(byte[] encoded) {
        requireBlobSize(encoded);
        String key = keyOf(encoded);
        // Identical bytes give the same key, so a duplicate payload returns the existing key
        // without another copy or any quota cost.
        if (blobs.containsKey(key)) return key;
        // With a byte limit of 1000 and 900 used, a 200-byte payload is refused because 200 > 1000
        // - 900.
        if (blobs.size() >= countLimit() || encoded.length > byteLimit() - usedBytes)
            throw new IllegalArgumentException("Structure backup archive is full; increase maxBackupBytes/maxBackupStructures or reuse an existing prefab.");
        // The clone stops later writes to the caller's array from changing stored bytes that no
        // longer match their key.
        blobs.put(key, encoded.clone());
        usedBytes += encoded.length;
        m_77762_();
        return key;
    }

    /** Returns a defensive copy of an archived encoding, or null when the key is invalid, absent or over the size limit. */
    @Nullable
    public byte[] copy(String key) {
        if (!validKey(key)) return null;
        byte[] value = blobs.get(key);
        // Handing out a clone keeps callers from altering the archived bytes.
        return value == null || value.length > SafeNbt.compressedLimit() ? null : value.clone();
    }


    public static boolean recover(ItemStack stack) {
        if (!(stack.m_41720_() instanceof ConstructionTabletItem)) return false;
        CompoundTag root = stack.m_41783_();
        if (root == null || !root.m_128425_("PellaVik", 10)) return false;
        CompoundTag data = root.m_128469_("PellaVik");
        // A tablet that still holds its "Structure" byte array (tag type 7) needs no restore, so
        // recovery only runs once that array is missing.
        if (data.m_128425_("Structure", 7)) return false;
        String key = data.m_128461_("StructureKey");
        if (!validKey(key)) return false;
        // Only restore on the server thread
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_()) return false;
        try {
            byte[] copy = get(server).copy(key);
            if (copy == null) return false;
            ConstructionTabletData.restoreEncodedFromBackup(stack, copy);
            return true;
        } catch (RuntimeException invalidBackup) {
            return false;
        }
    }

    public static TabletStructureBackups load(CompoundTag tag) {
        TabletStructureBackups result = new TabletStructureBackups();
        CompoundTag blobsTag = tag.m_128469_("Blobs");
        int dropped = 0;
        // Sorting makes the surviving set depend on key order once limits cut in. With a count
        // limit of 2 and keys starting "a", "b" and "c", the "c" entry is dropped.
        for (String key : blobsTag.m_128431_().stream().sorted().toList()) {
            if ( !validKey(key) || !blobsTag.m_128425_(key, 7)) {
                dropped++;
                continue;
            }
            byte[] value = blobsTag.m_128463_(key);
            if (value.length == 0 || value.length > SafeNbt.compressedLimit()
                    || result.blobs.size() >= countLimit() || value.length > byteLimit() - result.usedBytes || !key.equals(keyOf(value))) {
                dropped++;
                continue;
            }
            result.blobs.put(key, value.clone());
            result.usedBytes += value.length;
        }
        if (dropped > 0) {
            PellaVik.LOGGER.warn("Ignored {} corrupt or over-quota tablet structure backups; complete item payloads remain intact", dropped);
        }
        return result;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag out = new CompoundTag();
        // Each array is cloned so the written tag shares no arrays with the live map.
        blobs.forEach((key, value) -> out.m_128382_(key, value.clone()));
        tag.m_128365_("Blobs", out);
        return tag;
    }

    /** Lower-case hex SHA-256 of the encoded payload. */
    static String keyOf(byte[] encoded) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(encoded));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    private static boolean validKey(@Nullable String key) {
        // A SHA-256 digest is 32 bytes, which is 64 hex digits. Upper-case digits are rejected
        // because keyOf only produces lower case.
        if (key == null || key.length() != 64) return false;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'))) return false;
        }
        return true;
    }

    private static void requireBlobSize(byte[] encoded) {
        if (encoded == null || encoded.length == 0 || encoded.length > SafeNbt.compressedLimit()) {
            throw new IllegalArgumentException("Structure backup exceeds the compressed byte limit");
        }
    }

    private static long byteLimit() {
        // The config value can lower the limit but never raise it above 512 MiB.
        return Math.min(HARD_BYTES, ModConfig.MAX_BACKUP_BYTES.get());
    }

    private static int countLimit() {
        // The config likewise only lowers the hard cap of 65,536 entries.
        return Math.min(HARD_COUNT, ModConfig.MAX_BACKUP_STRUCTURES.get());
    }

    long usedBytes() {
        return usedBytes;
    }

    int size() {
        return blobs.size();
    }
}
