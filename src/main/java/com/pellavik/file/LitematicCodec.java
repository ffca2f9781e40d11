/*
 * Converts between Litematica-style NBT compounds and StructureData, checking declared sizes and
 * tag types before allocating. decode checks the root version fields and works out each region's
 * lowest corner from its signed Position and Size. It merges these into one enclosing box, then
 * calls readRegion to unpack each region's bit-packed palette ids into a shared map keyed relative
 * to the box's minimum corner. encode reverses this and writes a single region at the origin. Both
 * directions use bitsForPalette, wordCount, pack and unpack, which store fixed-width entries low
 * bits first, with an entry possibly spanning two longs.
 */
package com.pellavik.file;

import com.pellavik.config.ModConfig;
import com.pellavik.data.SafeNbt;
import com.pellavik.data.StructureData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Safe import/export for the Litematic NBT container. All declared sizes and
 * every tag type are validated before allocating bit arrays or collections.
 */
public final class LitematicCodec {
    /**
     * Upper bound on the number of entries in the Regions compound, checked before any region is
     * parsed.
     */
    private static final int MAX_REGIONS = 1024;

    private LitematicCodec() {
    }

    /**
     * Every structural problem raises IllegalArgumentException. The result's own validate call
     * runs only after all regions have been merged into one block list.
     */
    public static StructureData decode(CompoundTag root) {
        SafeNbt.validateTree(root);
        StructureData.require(root, "Version", 3);
        int version = root.m_128451_("Version");
        // Version must be 5 or 6. SubVersion is optional, but when present it must have tag type
        // id 3 and a value of 0 or 1.
        if (version != 5 && version != 6) {
            throw new IllegalArgumentException("Only Litematica format 5 and 6 are supported");
        }
        if (root.m_128441_("SubVersion")
                && (!root.m_128425_("SubVersion", 3)
                || root.m_128451_("SubVersion") < 0
                || root.m_128451_("SubVersion") > 1)) {
            throw new IllegalArgumentException("Unsupported Litematica sub-version");
        }
        StructureData.require(root, "MinecraftDataVersion", 3);
        // The data version must equal StructureData.MINECRAFT_DATA_VERSION exactly; saves with any
        // other data version are rejected rather than converted.
        if (root.m_128451_("MinecraftDataVersion") != StructureData.MINECRAFT_DATA_VERSION) {
            throw new IllegalArgumentException("Litematic must be saved for Minecraft 1.20.1 (data version 3465); convert it in Litematica first");
        }
        StructureData.require(root, "Regions", 10);
        CompoundTag regions = root.m_128469_("Regions");
        // An empty Regions compound is rejected, as is one with more than MAX_REGIONS entries.
        if (regions.m_128456_() || regions.m_128440_() > MAX_REGIONS) {
            throw new IllegalArgumentException("Invalid number of schematic regions");
        }

        List<String> names = new ArrayList<>(regions.m_128431_());
        // Sorting the names makes the region read order, and so the insertion order of the merged
        // block map, depend only on the region names.
        Collections.sort(names);
        List<Region> parsed = new ArrayList<>();
        // These hold the running bounding box over all regions. They start at the opposite
        // extremes so that the first region sets them.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        long scannedVolume = 0L;
        for (String name : names) {
            StructureData.require(regions, name, 10);
            CompoundTag nbt = regions.m_128469_(name);
            BlockPos position = vector(nbt, "Position");
            BlockPos signedSize = vector(nbt, "Size");
            int x = absoluteSize(signedSize.m_123341_());
            int y = absoluteSize(signedSize.m_123342_());
            int z = absoluteSize(signedSize.m_123343_());
            StructureData.validateSize(x, y, z);
            // A negative size extends from Position toward smaller coordinates. regionMin gives
            // the lowest corner, and the high corner adds the absolute size minus one. For
            // example, Position x=10 with Size x=-3 gives loX=8 and hiX=10.
            int loX = regionMin(position.m_123341_(), signedSize.m_123341_());
            int loY = regionMin(position.m_123342_(), signedSize.m_123342_());
            int loZ = regionMin(position.m_123343_(), signedSize.m_123343_());
            int hiX = checkedAdd(loX, x - 1);
            int hiY = checkedAdd(loY, y - 1);
            int hiZ = checkedAdd(loZ, z - 1);
            minX = Math.min(minX, loX);
            minY = Math.min(minY, loY);
            minZ = Math.min(minZ, loZ);
            maxX = Math.max(maxX, hiX);
            maxY = Math.max(maxY, hiY);
            maxZ = Math.max(maxZ, hiZ);
            // Bound the combined dense volume before any region is read.
            scannedVolume += (long) x * y * z;
            // The sum counts each region's full volume, so overlapping space is counted once per
            // region; two overlapping 10x10x10 regions add 2000 even if they share cells.
            validateDenseVolume(scannedVolume);
            // Region stores the raw tag and the normalized lowest corner. Blocks are not read
            // until the combined box, and with it globalMin, is known.
            parsed.add(new Region(nbt, new BlockPos(loX, loY, loZ), x, y, z));
        }

        // The enclosing size comes from the merged extremes; for example, minX=-5 and maxX=4 give
        // sx=10. checkedDimension caps each edge at ModConfig.MAX_EDGE.
        int sx = checkedDimension(minX, maxX);
        int sy = checkedDimension(minY, maxY);
        int sz = checkedDimension(minZ, maxZ);
        StructureData.validateSize(sx, sy, sz);
        // Each block key is made relative to this corner, so the decoded structure starts at 0,0,0
        // whatever the schematic's absolute positions are.
        BlockPos globalMin = new BlockPos(minX, minY, minZ);
        // The LinkedHashMap keeps first-seen order, and keying it by position lets readRegion
        // detect overlaps between regions.
        Map<BlockPos, StructureData.BlockEntry> blocks = new LinkedHashMap<>();
        for (Region region : parsed) {
            readRegion(region, globalMin, blocks);
        }

        // Each metadata and extension field is used only when present with the expected tag type
        // id; otherwise the default shown is used.
        CompoundTag metadata = root.m_128469_("Metadata");
        CompoundTag extension = root.m_128469_("PellaVik");
        StructureData data = new StructureData(sx, sy, sz, new ArrayList<>(blocks.values()),
                metadata.m_128425_("Name", 8)
                        ? metadata.m_128461_("Name") : "Imported structure",
                metadata.m_128425_("Author", 8)
                        ? metadata.m_128461_("Author") : "Unknown",
                metadata.m_128425_("TimeCreated", 4)
                        ? metadata.m_128454_("TimeCreated") : 0L,
                extension.m_128425_("ModVersion", 8)
                        ? extension.m_128461_("ModVersion") : "unknown");
        data.validate();
        return data;
    }

    /**
     * Reads one region's palette, packed ids and block entities into result, keyed by position
     * relative to globalMin. result is shared by all regions, so its size limit counts blocks
     * across the whole schematic.
     */
    private static void readRegion(Region region, BlockPos globalMin,
                                   Map<BlockPos, StructureData.BlockEntry> result) {
        CompoundTag nbt = region.nbt;
        StructureData.require(nbt, "BlockStatePalette", 9);
        ListTag paletteTag = nbt.m_128437_("BlockStatePalette", 10);
        // The palette must be nonempty, and its length bounds the packed ids that the check inside
        // the loop accepts.
        if (paletteTag.isEmpty()
                || paletteTag.size() > ModConfig.MAX_BLOCKS.get() + 1L) {
            throw new IllegalArgumentException("Invalid schematic palette size");
        }
        List<BlockState> palette = new ArrayList<>(paletteTag.size());
        for (Tag entry : paletteTag) {
            palette.add(StructureData.readBlockState((CompoundTag) entry));
        }

        // The bit width follows the palette length, so the stored array must hold exactly
        // wordCount longs. An array of any other length does not match this width and volume and
        // is rejected.
        int bits = bitsForPalette(palette.size());
        long volume = (long) region.x * region.y * region.z;
        StructureData.require(nbt, "BlockStates", 12);
        long[] words = nbt.m_128467_("BlockStates");
        if (words.length != wordCount(volume, bits)) {
            throw new IllegalArgumentException("Truncated or invalid packed block array");
        }

        // Block entities are indexed by their own x, y, z, which are local to the region (0 up to
        // size minus one) and must be unique.
        Map<BlockPos, CompoundTag> entities = new HashMap<>();
        if (nbt.m_128441_("TileEntities")) {
            StructureData.require(nbt, "TileEntities", 9);
            ListTag rawTiles = (ListTag) nbt.m_128423_("TileEntities");
            // The element type is checked on the raw list, so a list whose elements are not type
            // id 10 fails here instead of reaching the typed getter below.
            if (!rawTiles.isEmpty() && rawTiles.m_7264_() != 10) {
                throw new IllegalArgumentException("Invalid block entity list element type");
            }
            ListTag tiles = nbt.m_128437_("TileEntities", 10);
            if (tiles.size() > ModConfig.MAX_BLOCKS.get()) {
                throw new IllegalArgumentException("Too many block entities");
            }
            for (Tag value : tiles) {
                CompoundTag entity = (CompoundTag) value;
                BlockPos local = vector(entity);
                if (!inside(local, region.x, region.y, region.z)
                        || entities.put(local, entity) != null) {
                    throw new IllegalArgumentException("Invalid or duplicate block entity position");
                }
            }
        }

        // The loops run y, then z, then x, matching the packed order (y * sizeZ + z) * sizeX + x.
        // In a region 4 wide and 3 deep, local cell (1,2,1) is index (2*3+1)*4+1 = 29.
        for (int y = 0; y < region.y; y++) {
            for (int z = 0; z < region.z; z++) {
                for (int x = 0; x < region.x; x++) {
                    long index = ((long) y * region.z + z) * region.x + x;
                    int id = unpack(words, bits, index);
                    // A packed id can be as large as 2^bits - 1, which may exceed the palette; for
                    // example, 3 bits allow ids up to 7 while the palette may have only 5 entries.
                    if (id >= palette.size()) {
                        throw new IllegalArgumentException("Packed palette index is out of range");
                    }
                    BlockState state = palette.get(id);
                    BlockPos local = new BlockPos(x, y, z);
                    CompoundTag be = entities.get(local);
                    // This check runs before the SAVE_AIR skip, so an m_60795_ state with a block
                    // entity fails even when air cells are not saved.
                    if (state.m_60795_() && be != null) {
                        throw new IllegalArgumentException("Air cannot contain a block entity");
                    }
                    if (state.m_60795_() && !ModConfig.SAVE_AIR.get()) {
                        continue;
                    }
                    // Converts the region-local cell to schematic coordinates via region.min, then
                    // subtracts globalMin to get the structure-relative key.
                    BlockPos relative = region.min.m_7918_(x, y, z).m_121996_(globalMin);
                    StructureData.BlockEntry entry = new StructureData.BlockEntry(
                            relative, state, be);
                    StructureData.BlockEntry previous = result.putIfAbsent(relative, entry);
                    // Overlapping regions may repeat a position only with an identical block.
                    if (previous != null && (!previous.state().equals(entry.state())
                            || !Objects.equals(previous.blockEntity(), entry.blockEntity()))) {
                        throw new IllegalArgumentException("Schematic regions contain conflicting overlapping blocks");
                    }
                    // The limit is checked after putIfAbsent, so an identical repeat from an
                    // overlapping region does not raise the count.
                    if (result.size() > ModConfig.MAX_BLOCKS.get()) {
                        throw new IllegalArgumentException("Schematic contains too many saved blocks");
                    }
                }
            }
        }
    }

    /**
     * Writes data as one region named Construction, with Position 0,0,0 and a positive Size.
     * Decoding such a region gives a lowest corner and globalMin at the origin.
     */
    public static CompoundTag encode(StructureData data) {
        data.validate();
        long volume = (long) data.sizeX() * data.sizeY() * data.sizeZ();
        validateDenseVolume(volume);
        // Maps each distinct state to its packed id in first-use order; the key order of this map
        // also becomes the written palette order.
        Map<BlockState, Integer> palette = new LinkedHashMap<>();
        // Air takes palette index 0 so that unset packed entries read back as air.
        palette.put(Blocks.f_50016_.m_49966_(), 0);
        for (StructureData.BlockEntry block : data.blocks()) {
            // A new state receives the current map size, which is the next free id. An air state
            // already present in data keeps id 0.
            palette.computeIfAbsent(block.state(), key -> palette.size());
        }
        int bits = bitsForPalette(palette.size());
        // The array is sized from the full box volume rather than the block count, because every
        // cell has a slot.
        long[] words = new long[wordCount(volume, bits)];
        ListTag tiles = new ListTag();
        for (StructureData.BlockEntry block : data.blocks()) {
            BlockPos p = block.pos();
            // This uses the same y, then z, then x order that readRegion unpacks.
            long index = ((long) p.m_123342_() * data.sizeZ() + p.m_123343_()) * data.sizeX() + p.m_123341_();
            pack(words, bits, index, palette.get(block.state()));
            CompoundTag be = block.blockEntity();
            if (be != null) {
                // The position is written into the block entity tag so that readRegion can match
                // it to its cell. Structure-relative coordinates equal region-local ones here
                // because the region starts at the origin.
                be.m_128405_("x", p.m_123341_());
                be.m_128405_("y", p.m_123342_());
                be.m_128405_("z", p.m_123343_());
                tiles.add(be);
            }
        }

        ListTag paletteTag = new ListTag();
        for (BlockState state : palette.keySet()) {
            paletteTag.add(NbtUtils.m_129202_(state));
        }
        CompoundTag region = new CompoundTag();
        region.m_128365_("Position", vectorTag(0, 0, 0));
        region.m_128365_("Size", vectorTag(data.sizeX(), data.sizeY(), data.sizeZ()));
        region.m_128365_("BlockStatePalette", paletteTag);
        region.m_128388_("BlockStates", words);
        region.m_128365_("TileEntities", tiles);
        region.m_128365_("Entities", new ListTag());
        region.m_128365_("PendingBlockTicks", new ListTag());
        region.m_128365_("PendingFluidTicks", new ListTag());

        CompoundTag regions = new CompoundTag();
        regions.m_128365_("Construction", region);
        CompoundTag metadata = new CompoundTag();
        metadata.m_128359_("Name", data.name());
        metadata.m_128359_("Author", data.author());
        metadata.m_128359_("Description", "Exported by Ars Structura; blocks and permitted block entity data only");
        metadata.m_128405_("RegionCount", 1);
        metadata.m_128405_("TotalVolume", (int) volume);
        metadata.m_128405_("TotalBlocks", data.nonAirCount());
        metadata.m_128356_("TimeCreated", data.createdAt());
        metadata.m_128356_("TimeModified", data.createdAt());
        metadata.m_128365_("EnclosingSize", vectorTag(data.sizeX(), data.sizeY(), data.sizeZ()));
        CompoundTag extension = new CompoundTag();
        extension.m_128359_("ModVersion", data.modVersion());
        extension.m_128405_("FormatVersion", 1);

        CompoundTag root = new CompoundTag();
        root.m_128405_("Version", 6);
        root.m_128405_("SubVersion", 1);
        // Writes the running game's data version from SharedConstants; decode accepts a file only
        // when this value equals StructureData.MINECRAFT_DATA_VERSION.
        root.m_128405_("MinecraftDataVersion",
                SharedConstants.m_183709_().m_183476_().m_193006_());
        root.m_128365_("Metadata", metadata);
        root.m_128365_("Regions", regions);
        root.m_128365_("PellaVik", extension);
        return root;
    }

    /**
     * decode calls this with the summed region volume and encode with the box volume. The limit is
     * the smaller of MAX_VOLUME and MAX_NBT_BYTES / 8; for example, 1,000,000 and 4,000,000 give
     * 500,000. Volumes below 1 are also rejected.
     */
    private static void validateDenseVolume(long volume) {
        // Bounded by both the configured volume and the NBT byte budget.
        long limit = Math.min(ModConfig.MAX_VOLUME.get(),
                ModConfig.MAX_NBT_BYTES.get() / 8L);
        if (volume < 1 || volume > limit) {
            throw new IllegalArgumentException("Litematic dense volume exceeds the file processing limit (" + limit + ")");
        }
    }

    /**
     * Returns the fewest bits that can hold ids 0 to paletteSize - 1, never fewer than 2. Sizes 1
     * and 4 give 2, size 5 gives 3, and size 17 gives 5.
     */
    static int bitsForPalette(int paletteSize) {
        if (paletteSize < 1) throw new IllegalArgumentException("Empty palette");
        return Math.max(2, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
    }

    /**
     * Returns the number of longs needed for volume entries of the given width, rounded up. Ten
     * entries at 3 bits use 30 bits, which is one long; 100 entries at 5 bits use 500 bits, which
     * is eight longs.
     */
    static int wordCount(long volume, int bits) {
        long count = (volume * bits + 63L) / 64L;
        if (volume < 1 || bits < 2 || bits > 32 || count > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid bit-array dimensions");
        }
        return (int) count;
    }

    /**
     * Entry index starts at bit index*bits, low bits first. If the entry crosses a long, its high
     * part comes from the next long. With 5 bits, index 12 starts at bit 60, so it takes 4 bits
     * from words[0] and 1 bit from words[1]; the rounding up in wordCount ensures that next long
     * exists.
     */
    static int unpack(long[] words, int bits, long index) {
        long bit = index * bits;
        int word = (int) (bit >>> 6);
        int offset = (int) (bit & 63L);
        long value = words[word] >>> offset;
        if (offset + bits > 64) value |= words[word + 1] << (64 - offset);
        return (int) (value & ((1L << bits) - 1L));
    }

    /**
     * Writes value in the layout that unpack reads, clearing only the target bits so neighbouring
     * entries stay intact. With 5 bits and index 12, this changes the top 4 bits of words[0] and
     * bit 0 of words[1].
     */
    static void pack(long[] words, int bits, long index, int value) {
        long bit = index * bits;
        long mask = (1L << bits) - 1L;
        int word = (int) (bit >>> 6);
        int offset = (int) (bit & 63L);
        if (value < 0 || ((long) value & ~mask) != 0) {
            throw new IllegalArgumentException("Palette value exceeds bit width");
        }
        words[word] = (words[word] & ~(mask << offset)) | (((long) value & mask) << offset);
        if (offset + bits > 64) {
            int remaining = offset + bits - 64;
            words[word + 1] = (words[word + 1] & ~((1L << remaining) - 1L))
                    | ((long) value >>> (64 - offset));
        }
    }

    /**
     * Returns the lowest coordinate of a region along one axis. A positive size starts at position
     * and a negative size ends there, so position 10 with size -3 gives 8. The absoluteSize call
     * is made only to validate signedSize.
     */
    static int regionMin(int position, int signedSize) {
        absoluteSize(signedSize);
        return signedSize < 0 ? checkedAdd(position, signedSize + 1) : position;
    }

    /**
     * Zero and Integer.MIN_VALUE are rejected, because Math.abs of Integer.MIN_VALUE stays
     * negative.
     */
    private static int absoluteSize(int value) {
        if (value == 0 || value == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Invalid signed region size");
        }
        return Math.abs(value);
    }

    /**
     * Adds in long arithmetic and rejects results outside the int range instead of letting them
     * wrap.
     */
    private static int checkedAdd(int a, int b) {
        long result = (long) a + b;
        if (result < Integer.MIN_VALUE || result > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Region coordinate overflow");
        }
        return (int) result;
    }

    /**
     * Computes the inclusive span max - min + 1 as a long, so extreme int bounds cannot wrap. The
     * result must be between 1 and MAX_EDGE.
     */
    private static int checkedDimension(int min, int max) {
        long size = (long) max - min + 1L;
        if (size < 1 || size > ModConfig.MAX_EDGE.get()) {
            throw new IllegalArgumentException("Combined region dimensions exceed limits");
        }
        return (int) size;
    }

    private static BlockPos vector(CompoundTag parent, String key) {
        StructureData.require(parent, key, 10);
        return vector(parent.m_128469_(key));
    }

    /**
     * Used for region Position and Size compounds and also for block entity tags, whose x, y, z
     * are read directly.
     */
    private static BlockPos vector(CompoundTag tag) {
        for (String key : List.of("x", "y", "z")) {
            StructureData.require(tag, key, 3);
        }
        return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
    }

    private static CompoundTag vectorTag(int x, int y, int z) {
        CompoundTag result = new CompoundTag();
        result.m_128405_("x", x);
        result.m_128405_("y", y);
        result.m_128405_("z", z);
        return result;
    }

    /**
     * Returns true when p lies in the half-open box from 0,0,0 up to, but not including, x, y, z.
     */
    private static boolean inside(BlockPos p, int x, int y, int z) {
        return p.m_123341_() >= 0 && p.m_123342_() >= 0 && p.m_123343_() >= 0
                && p.m_123341_() < x && p.m_123342_() < y && p.m_123343_() < z;
    }

    /**
     * Holds one parsed region: its raw tag, its lowest corner in schematic coordinates, and its
     * absolute edge lengths.
     */
    private record Region(CompoundTag nbt, BlockPos min, int x, int y, int z) {
    }
}
