/*
 * Tests SafeNbt's gzip NBT codec: a round trip keeps every tag type, and the byte, depth and
 * compressed-size limits, plus truncated or trailing data, are refused both by compress and by
 * decompress. The gzip and raw helpers build bytes with plain NbtIo and GZIPOutputStream, so
 * decompress is tested on input that its own compress would refuse to produce.
 */
package com.pellavik.data;

import static org.junit.jupiter.api.Assertions.*;

import com.pellavik.config.ModConfig;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import org.junit.jupiter.api.Test;

class SafeNbtTest {
    /**
     * Closing the gzip stream in try-with-resources writes its trailer before the bytes are taken.
     */
    private static byte[] gzip(byte[] raw) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) { gzip.write(raw); }
        return out.toByteArray();
    }

    /**
     * Uncompressed NBT as NbtIo writes it, handed to gzip either unchanged or altered.
     */
    private static byte[] raw(CompoundTag tag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.m_128941_(tag, new DataOutputStream(out));
        return out.toByteArray();
    }

    @Test
    void roundTripKeepsEveryTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("I", -7);
        tag.m_128356_("L", Long.MAX_VALUE);
        tag.m_128359_("S", "h\u00e9llo");
        tag.m_128385_("A", new int[]{1, 2, 3});
        ListTag list = new ListTag();
        list.add(StringTag.valueOf("x"));
        tag.m_128365_("List", list);
        CompoundTag inner = new CompoundTag();
        inner.m_128388_("Longs", new long[]{4L});
        tag.m_128365_("Inner", inner);
        assertEquals(tag, SafeNbt.decompress(SafeNbt.compress(tag)));
    }

    @Test
    void byteLimitsRefusedBothWays() throws IOException {
        int limit = ModConfig.MAX_NBT_BYTES.get();
        // '\u20ac' is 3 bytes in NBT's UTF-8 but charged as 2 by the tree estimate and the reader's
        // accounter, so only the raw byte count can refuse these strings.
        String line = "\u20ac".repeat(21845);
        ListTag lines = new ListTag();
        for (int i = 0; i < limit / 65537 + 1; i++) lines.add(StringTag.valueOf(line));
        CompoundTag text = new CompoundTag();
        text.m_128365_("L", lines);
        // The estimate stays under the limit, so the refusal below must come from counting the
        // bytes actually written.
        assertTrue(SafeNbt.estimatedBytes(text) < limit);
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.compress(text));
        // Built outside SafeNbt, so decompress has to refuse it on its own count.
        byte[] compressed = gzip(raw(text));
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.decompress(compressed));
        // Ints take 4 raw bytes but 40 in the heap estimate, which alone must refuse them.
        ListTag ints = new ListTag();
        // limit / 40 + 1 ints push the 40-per-int estimate just over the limit, while their raw
        // size is about a tenth of it.
        for (int i = 0; i < limit / 40 + 1; i++) ints.add(IntTag.valueOf(0));
        CompoundTag numbers = new CompoundTag();
        numbers.m_128365_("I", ints);
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.compress(numbers));
    }

    @Test
    void depthLimitAllowsDefaultDepthAndRefusesOneMore() throws IOException {
        // Pins the default so that the 32 levels built below line up with the configured depth.
        assertEquals(32, ModConfig.MAX_NBT_DEPTH.get());
        CompoundTag root = new CompoundTag();
        CompoundTag deepest = root;
        // 32 nested compounds under the root still round-trip; adding one more level at the bottom
        // must be refused.
        for (int i = 0; i < 32; i++) {
            CompoundTag child = new CompoundTag();
            deepest.m_128365_("c", child);
            deepest = child;
        }
        assertEquals(root, SafeNbt.decompress(SafeNbt.compress(root)));
        deepest.m_128365_("c", new CompoundTag());
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.compress(root));
        // raw still writes the too-deep tree, so decompress is handed it to refuse.
        byte[] compressed = gzip(raw(root));
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.decompress(compressed));
    }

    @Test
    void compressedLimitRefusedBothWays() throws IOException {
        // Random bytes do not shrink, so the gzip stays over the compressed limit while the raw
        // NBT stays far under the raw one.
        byte[] noise = new byte[SafeNbt.compressedLimit()];
        // The fixed seed gives the same bytes on every run.
        new Random(1).nextBytes(noise);
        CompoundTag tag = new CompoundTag();
        tag.m_128382_("B", noise);
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.compress(tag));
        byte[] compressed = gzip(raw(tag));
        assertTrue(compressed.length > SafeNbt.compressedLimit());
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.decompress(compressed));
    }

    @Test
    void truncatedOrTrailingBytesRefused() throws IOException {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("S", "value");
        byte[] compressed = SafeNbt.compress(tag);
        // Dropping the last 10 bytes cuts through gzip's 8-byte trailer and into the data before
        // it.
        byte[] truncated = Arrays.copyOf(compressed, compressed.length - 10);
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.decompress(truncated));
        byte[] raw = raw(tag);
        // One extra zero byte after a complete tag is still valid gzip, but it leaves data the NBT
        // read never consumes.
        byte[] trailing = gzip(Arrays.copyOf(raw, raw.length + 1));
        assertThrows(IllegalArgumentException.class, () -> SafeNbt.decompress(trailing));
    }
}
