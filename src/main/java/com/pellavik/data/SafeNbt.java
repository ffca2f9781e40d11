/*
 * Converts compound tags to and from gzip bytes while bounding size and nesting at every step.
 * compress walks the tree to cap depth and an estimated memory cost, then writes through a
 * byte-counting stream. It re-reads the result with Minecraft's accounter and gzips it under the
 * compressed cap. decompress checks the input size, inflates at most the raw limit plus one byte,
 * and runs preflight, a read-only scan that bounds depth and node count before any tags are built.
 * All limits come from ModConfig, and the compressed cap is also held under a fixed ceiling.
 */
package com.pellavik.data;

import com.pellavik.config.ModConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Size- and depth-bounded NBT compression and decompression. */
public final class SafeNbt {
    /**
     * Ceiling on compressed payloads regardless of configuration, 1,048,576 bytes.
     */
    public static final int HARD_COMPRESSED_LIMIT = 1_048_576;

    private SafeNbt() {}

    public static int compressedLimit() {
        // Takes the smaller of the two values, so configuration can lower the cap but never raise
        // it.
        return Math.min(HARD_COMPRESSED_LIMIT, ModConfig.MAX_COMPRESSED_BYTES.get());
    }

    public static byte[] compress(CompoundTag tag) {
        validateTree(tag);
        try {
            ByteArrayOutputStream rawOut = new ByteArrayOutputStream();
            // LimitedOutput aborts serialization once the configured raw byte limit is passed,
            // instead of growing the buffer without bound.
            try (DataOutputStream data = new DataOutputStream(new LimitedOutput(rawOut, ModConfig.MAX_NBT_BYTES.get()))) {
                NbtIo.m_128941_(tag, data);
            }
            byte[] raw = rawOut.toByteArray();
            // Reuse Minecraft's tag-specific accounting as a final check, then cap the actual gzip stream.
            NbtIo.m_128934_(new DataInputStream(new ByteArrayInputStream(raw)), new NbtAccounter(ModConfig.MAX_NBT_BYTES.get()));
            ByteArrayOutputStream compressedOut = new ByteArrayOutputStream();
            // The gzip output is capped too, so data that compresses poorly fails here rather than
            // producing a payload that decompress would refuse.
            try (GZIPOutputStream gzip = new GZIPOutputStream(new LimitedOutput(compressedOut, compressedLimit()))) { gzip.write(raw); }
            return compressedOut.toByteArray();
        } catch (IOException | RuntimeException exception) {
            // Stream limit errors and parse failures all reach the caller as
            // IllegalArgumentException.
            throw new IllegalArgumentException("NBT exceeds limits or cannot be encoded", exception);
        }
    }

    public static CompoundTag decompress(byte[] compressed) {
        if (compressed == null || compressed.length == 0 || compressed.length > compressedLimit())
            throw new IllegalArgumentException("Compressed file exceeds the allowed size");
        try {
            int limit = ModConfig.MAX_NBT_BYTES.get();
            byte[] raw;
            try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
                // Reading one byte past the limit tells an at-limit stream apart from an oversized
                // one without inflating the rest. With a limit of 1000, getting 1001 bytes means
                // overflow.
                raw = gzip.readNBytes(limit + 1);
                if (raw.length > limit) throw new IOException("Uncompressed NBT exceeds limit");
            }
            // The raw bytes are scanned first, so a bad layout is refused before tag objects are
            // allocated.
            preflight(raw, ModConfig.MAX_NBT_DEPTH.get());
            return NbtIo.m_128934_(new DataInputStream(new ByteArrayInputStream(raw)), new NbtAccounter(limit));
        } catch (IOException | RuntimeException exception) {
            throw new IllegalArgumentException("Corrupt, oversized, or excessively nested NBT", exception);
        }
    }

    public static void validateTree(Tag tag) { estimatedBytes(tag); }

    public static long estimatedBytes(Tag tag) {
        // The one-element array is a counter shared by the recursive calls.
        long[] used = {0L};
        estimate(tag, 0, used);
        return used[0];
    }

    private static void estimate(Tag tag, int depth, long[] used) {
        if (tag == null || depth > ModConfig.MAX_NBT_DEPTH.get())
            throw new IllegalArgumentException("NBT tree exceeds configured limits");
        if (tag instanceof CompoundTag compound) {
            // Charges a fixed cost plus a per-entry cost. A compound with 3 keys costs 64 + 48*3 =
            // 208 before its keys and children are counted.
            account(64L + 48L * compound.m_128440_(), used);
            for (String key : compound.m_128431_()) {
                account(2L * key.length(), used);
                estimate(compound.m_128423_(key), depth + 1, used);
            }
        } else if (tag instanceof ListTag list) {
            account(48L + 8L * list.size(), used);
            for (Tag entry : list) estimate(entry, depth + 1, used);
        } else if (tag instanceof ByteArrayTag array) {
            account(32L + array.size(), used);
        } else if (tag instanceof IntArrayTag array) {
            account(32L + 4L * array.size(), used);
        } else if (tag instanceof LongArrayTag array) {
            account(32L + 8L * array.size(), used);
        } else if (tag instanceof StringTag string) {
            account(48L + 2L * string.m_7916_().length(), used);
        } else {
            // Numeric and other scalar tags cost a flat 32.
            account(32L, used);
        }
    }

    private static void account(long bytes, long[] used) {
        used[0] += bytes;
        // The check runs after each addition, so the walk stops at the first node that crosses the
        // limit.
        if (used[0] > ModConfig.MAX_NBT_BYTES.get())
            throw new IllegalArgumentException("NBT allocation limit exceeded");
    }

    /** The read-only preflight also bounds depth and element counts before heap-heavy tag allocation. */
    static void preflight(byte[] raw, int maxDepth) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
        // 10 = compound tag id
        if (in.readUnsignedByte() != 10) throw new IOException("Root must be a compound");
        skipString(in);
        // The node budget is the byte count plus one. A 100-byte input allows at most 101 scanned
        // nodes, counting the root compound.
        scan(in, 10, 0, maxDepth, new long[]{raw.length + 1L});
        // Bytes left after the root compound make the input invalid.
        if (in.available() != 0) throw new IOException("Trailing NBT data");
    }

    // Type ids: 0 end, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array,
    // 8 string, 9 list, 10 compound, 11 int array, 12 long array.
    private static void scan(DataInputStream in, int type, int depth, int maxDepth, long[] budget) throws IOException {
        // Every node visited uses one budget unit, including array and string leaves.
        if (depth > maxDepth || --budget[0] < 0) throw new IOException("NBT nesting/node limit exceeded");
        switch (type) {
            case 1 -> skip(in, 1);
            case 2 -> skip(in, 2);
            case 3, 5 -> skip(in, 4);
            case 4, 6 -> skip(in, 8);
            case 7, 11, 12 -> {
                int length = in.readInt();
                int width = type == 7 ? 1 : type == 11 ? 4 : 8;
                if (length < 0) throw new IOException("Negative array length");
                // The length times the width is computed as a long so a large int count cannot
                // overflow, and skip then checks the result against the remaining bytes.
                skip(in, (long) length * width);
            }
            case 8 -> skipString(in);
            case 9 -> {
                int child = in.readUnsignedByte();
                int length = in.readInt();
                // A list that declares more elements than the remaining budget fails before the
                // loop, and a list of end tags must be empty. With a budget of 5 left, a length of
                // 6 fails at once.
                if (length < 0 || child > 12 || (child == 0 && length != 0) || length > budget[0])
                    throw new IOException("Invalid list");
                for (int i = 0; i < length; i++) scan(in, child, depth + 1, maxDepth, budget);
            }
            case 10 -> {
                int child;
                // Reads entries until the end marker 0. Each entry is a type byte and a name,
                // followed by a payload scanned one level deeper.
                while ((child = in.readUnsignedByte()) != 0) { skipString(in); scan(in, child, depth + 1, maxDepth, budget); }
            }
            default -> throw new IOException("Unknown NBT type " + type);
        }
    }

    private static void skipString(DataInputStream in) throws IOException { skip(in, in.readUnsignedShort()); }
    private static void skip(DataInputStream in, long length) throws IOException {
        // For a ByteArrayInputStream, available() is the exact number of unread bytes, so a length
        // past the end fails before anything is skipped.
        if (length < 0 || length > in.available()) throw new EOFException("Truncated NBT payload");
        in.skipNBytes(length);
    }

    /**
     * Counts the bytes passed to the wrapped stream and throws once the total would go over limit.
     */
    private static final class LimitedOutput extends FilterOutputStream {
        private final long limit;
        private long written;

        private LimitedOutput(OutputStream out, long limit) { super(out); this.limit = limit; }

        private void reserve(int count) throws IOException {
            // written grows only when a write is allowed, so no byte past the limit reaches the
            // wrapped stream.
            if (count < 0 || written + count > limit) throw new IOException("NBT byte limit exceeded");
            written += count;
        }

        @Override public void write(int b) throws IOException { reserve(1); out.write(b); }
        /**
         * The array form is overridden so the whole length is reserved at once and written in one
         * call, instead of going through write(int) byte by byte.
         */
        @Override public void write(byte[] b, int off, int len) throws IOException { reserve(len); out.write(b, off, len); }
    }
}
