/*
 * Holds a captured block structure: its size, metadata and one entry per block position. It also
 * converts that structure to and from NBT, refusing anything that breaks configured limits.
 * fromNbt checks the header and sizes first. It then parses each block through readBlockState and
 * builds BlockEntry records, which clean any block-entity tag with sanitizeBlockEntity. Last, it
 * runs validate on the finished record, the same check toNbt runs before writing. Every failure is
 * reported as an IllegalArgumentException, so callers need only one catch.
 */
package com.pellavik.data;

import com.pellavik.config.ModConfig;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Immutable snapshot whose block positions are relative to the structure origin, so each
 * coordinate must fall in 0..size-1 on its axis.
 */
public record StructureData(int sizeX, int sizeY, int sizeZ, List<StructureData.BlockEntry> blocks,
        String name, String author, long createdAt, String modVersion) {
    public static final int FORMAT_VERSION = 1;
    public static final int MINECRAFT_DATA_VERSION = 3465;

    /**
     * List.copyOf both detaches the record from the caller's list and rejects null elements with a
     * NullPointerException, so a null entry never reaches validate.
     */
    public StructureData {
        if (blocks == null || name == null || author == null || modVersion == null) {
            throw new IllegalArgumentException("Missing structure data");
        }
        blocks = List.copyOf(blocks);
    }

    /**
     * A position, a state and an optional block-entity tag. The tag is cleaned and bound to the
     * position on construction.
     */
    public record BlockEntry(BlockPos pos, BlockState state, @Nullable CompoundTag blockEntity) {
        public BlockEntry {
            if (pos == null || state == null) throw new IllegalArgumentException("Missing block data");
            // The position is passed through m_7949_ before being stored, and that result is what
            // validate and toNbt see.
            pos = pos.m_7949_();
            if (blockEntity != null) {
                SafeNbt.validateTree(blockEntity);
                // Sanitizing works on its own copy, so the caller's tag is left as it was.
                blockEntity = sanitizeBlockEntity(blockEntity);
                // The tag's x, y and z keys are overwritten from pos, so coordinates stored inside
                // the tag can never disagree with the entry's position.
                blockEntity.m_128405_("x", pos.m_123341_());
                blockEntity.m_128405_("y", pos.m_123342_());
                blockEntity.m_128405_("z", pos.m_123343_());
            }
        }

        /**
         * Callers get m_6426_ of the stored tag rather than the field itself. Code in this class
         * reads the field directly and bypasses this accessor.
         */
        @Override
        public @Nullable CompoundTag blockEntity() {
            return blockEntity == null ? null : blockEntity.m_6426_();
        }
    }

    /**
     * Each edge must be between 1 and the configured maximum, and the product must not exceed the
     * configured volume. The product is computed as a long because, for example, 2000 × 2000 ×
     * 2000 = 8,000,000,000 would wrap past the int limit of 2,147,483,647.
     */
    public static void validateSize(int x, int y, int z) {
        int maxEdge = ModConfig.MAX_EDGE.get();
        if (x < 1 || y < 1 || z < 1 || x > maxEdge || y > maxEdge || z > maxEdge
                || (long) x * y * z > ModConfig.MAX_VOLUME.get()) {
            throw new IllegalArgumentException("Structure dimensions exceed configured limits");
        }
    }

    /**
     * Full consistency check run by both toNbt and fromNbt. It checks sizes, metadata lengths,
     * block count, then each block's bounds, uniqueness, registration and permission, and finally
     * that at least one block is not air.
     */
    public void validate() {
        validateSize(sizeX, sizeY, sizeZ);
        if (name.length() > 128 || author.length() > 128 || modVersion.length() > 64 || createdAt < 0) {
            throw new IllegalArgumentException("Invalid structure metadata");
        }
        if (blocks.isEmpty() || blocks.size() > ModConfig.MAX_BLOCKS.get()) {
            throw new IllegalArgumentException("Structure is empty or contains too many blocks");
        }

        // Uses a HashSet so a repeated position is caught in a single pass.
        Set<BlockPos> positions = new HashSet<>();
        boolean hasMaterial = false;
        for (BlockEntry entry : blocks) {
            BlockPos pos = entry.pos;
            if (pos.m_123341_() < 0 || pos.m_123342_() < 0 || pos.m_123343_() < 0
                    || pos.m_123341_() >= sizeX || pos.m_123342_() >= sizeY || pos.m_123343_() >= sizeZ) {
                throw new IllegalArgumentException("Block position is outside the structure");
            }
            if (!positions.add(pos)) throw new IllegalArgumentException("Duplicate block position");
            // The block is looked up by its registry id, so a state whose block is not registered
            // fails here even if it was built by hand.
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(entry.state.m_60734_());
            if (id == null || !BuiltInRegistries.f_256975_.m_7804_(id) || ModConfig.isBlocked(entry.state)) {
                throw new IllegalArgumentException("Forbidden or unregistered block: " + id);
            }
            // Uses m_60795_, the same test fromNbt treats as air, so a structure of only air
            // blocks is rejected.
            hasMaterial |= !entry.state.m_60795_();
            if (entry.blockEntity != null) validateBlockEntity(entry.state, entry.blockEntity);
        }
        if (!hasMaterial) throw new IllegalArgumentException("Structure contains no non-air blocks");
    }

    /**
     * Counts with the same m_60795_ air test that validate uses.
     */
    public int nonAirCount() {
        return (int) blocks.stream().filter(b -> !b.state.m_60795_()).count();
    }

    public CompoundTag toNbt() {
        // Validates before writing, so an invalid record can never be serialized.
        validate();
        CompoundTag root = new CompoundTag();
        root.m_128405_("FormatVersion", FORMAT_VERSION);
        // The data version written here comes from SharedConstants at run time, not from the
        // MINECRAFT_DATA_VERSION constant.
        root.m_128405_("MinecraftDataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        root.m_128359_("ModVersion", modVersion);
        root.m_128359_("Name", name);
        root.m_128359_("Author", author);
        root.m_128356_("CreatedAt", createdAt);
        root.m_128405_("SizeX", sizeX);
        root.m_128405_("SizeY", sizeY);
        root.m_128405_("SizeZ", sizeZ);

        ListTag list = new ListTag();
        for (BlockEntry entry : blocks) {
            CompoundTag block = new CompoundTag();
            // Each position is stored as a three-element int array. fromNbt rejects any other
            // length.
            block.m_128385_("Pos", new int[]{entry.pos.m_123341_(), entry.pos.m_123342_(), entry.pos.m_123343_()});
            block.m_128365_("State", NbtUtils.m_129202_(entry.state));
            if (entry.blockEntity != null) block.m_128365_("BlockEntity", entry.blockEntity.m_6426_());
            list.add(block);
        }
        root.m_128365_("Blocks", list);
        return root;
    }

    /**
     * The header is checked before any blocks are read, so a wrong version or oversized box fails
     * early.
     */
    public static StructureData fromNbt(CompoundTag root) {
        SafeNbt.validateTree(root);
        require(root, "FormatVersion", 3);
        if (root.m_128451_("FormatVersion") != FORMAT_VERSION) {
            throw new IllegalArgumentException("Unsupported prefab format version");
        }
        require(root, "MinecraftDataVersion", 3);
        if (root.m_128451_("MinecraftDataVersion") != MINECRAFT_DATA_VERSION) {
            throw new IllegalArgumentException("Prefab Minecraft version differs from 1.20.1; data conversion is required");
        }
        // The sizes are checked before the Blocks list is read, so later bounds checks use limits
        // already known to be valid.
        for (String field : List.of("SizeX", "SizeY", "SizeZ")) require(root, field, 3);
        int x = root.m_128451_("SizeX");
        int y = root.m_128451_("SizeY");
        int z = root.m_128451_("SizeZ");
        validateSize(x, y, z);
        require(root, "Blocks", 9);
        ListTag list = root.m_128437_("Blocks", 10);
        if (list.isEmpty() || list.size() > ModConfig.MAX_BLOCKS.get()) {
            throw new IllegalArgumentException("Invalid block count");
        }

        List<BlockEntry> entries = new ArrayList<>(list.size());
        // Air positions that are skipped below are still added here, so a duplicate is detected
        // even when one copy is air.
        Set<BlockPos> positions = new HashSet<>();
        for (Tag value : list) {
            CompoundTag block = (CompoundTag) value;
            require(block, "Pos", 11);
            int[] p = block.m_128465_("Pos");
            if (p.length != 3) throw new IllegalArgumentException("Invalid block position");
            BlockPos position = new BlockPos(p[0], p[1], p[2]);
            // The position is added to the set only if the bounds test passes. Because of the
            // short-circuit, an out-of-bounds position never enters the set.
            if (p[0] < 0 || p[1] < 0 || p[2] < 0 || p[0] >= x || p[1] >= y || p[2] >= z
                    || !positions.add(position)) {
                throw new IllegalArgumentException("Out-of-bounds or duplicate block position");
            }
            require(block, "State", 10);
            if (block.m_128441_("BlockEntity")) require(block, "BlockEntity", 10);
            BlockState state = readBlockState(block.m_128469_("State"));
            CompoundTag blockEntity = block.m_128441_("BlockEntity") ? block.m_128469_("BlockEntity") : null;
            // Air with a block-entity tag is refused even when air entries are dropped.
            if (state.m_60795_() && blockEntity != null) {
                throw new IllegalArgumentException("Air cannot contain a block entity");
            }
            // When SAVE_AIR is off, air is dropped, so a file holding only air ends with no
            // entries and fails validate as empty.
            if (state.m_60795_() && !ModConfig.SAVE_AIR.get()) continue;
            entries.add(new BlockEntry(position, state, blockEntity));
        }
        for (String field : List.of("Name", "Author", "ModVersion")) require(root, field, 8);
        require(root, "CreatedAt", 4);
        StructureData result = new StructureData(x, y, z, entries, root.m_128461_("Name"),
                root.m_128461_("Author"), root.m_128454_("CreatedAt"), root.m_128461_("ModVersion"));
        // Re-runs the full checks, adding metadata limits, the blocked-block test and block-entity
        // validation, on the parsed result.
        result.validate();
        return result;
    }

    /**
     * Builds the state from the block's default state, then applies each listed property in turn.
     * An unknown block, an unknown property key, a non-string value or an unparsable value all
     * throw.
     */
    public static BlockState readBlockState(CompoundTag nbt) {
        require(nbt, "Name", 8);
        ResourceLocation id = ResourceLocation.m_135820_(nbt.m_128461_("Name"));
        if (id == null || !BuiltInRegistries.f_256975_.m_7804_(id)) {
            throw new IllegalArgumentException("Unknown block: " + nbt.m_128461_("Name"));
        }
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        BlockState state = block.m_49966_();
        if (nbt.m_128441_("Properties")) {
            require(nbt, "Properties", 10);
            CompoundTag properties = nbt.m_128469_("Properties");
            for (String key : properties.m_128431_()) {
                require(properties, key, 8);
                Property<?> property = block.m_49965_().m_61081_(key);
                if (property == null) {
                    throw new IllegalArgumentException("Unknown block property: " + id + "." + key);
                }
                state = withProperty(state, property, properties.m_128461_(key));
            }
        }
        // Checked after the properties are applied, because isBlocked receives the complete state.
        if (ModConfig.isBlocked(state)) {
            throw new IllegalArgumentException("Forbidden block: " + id);
        }
        return state;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static <T extends Comparable<T>> BlockState withProperty(BlockState state, Property<T> property, String value) {
        T parsed = property.m_6215_(value).orElseThrow(() ->
                new IllegalArgumentException("Invalid " + property.m_61708_() + " value: " + value));
        return state.m_61124_(property, parsed);
    }

    /**
     * The id must be registered and allowed by config, the block must report a block entity, and
     * the type must accept this state.
     */
    public static void validateBlockEntity(BlockState state, CompoundTag tag) {
        require(tag, "id", 8);
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        if (id == null || !BuiltInRegistries.f_257049_.m_7804_(id)
                || !ModConfig.isAllowedBlockEntity(id.toString())) {
            throw new IllegalArgumentException("Block entity is not allowed: " + tag.m_128461_("id"));
        }
        BlockEntityType<?> type = BuiltInRegistries.f_257049_.m_7745_(id);
        if (!state.m_155947_() || type == null || !type.m_155262_(state)) {
            throw new IllegalArgumentException("Block entity type does not match block: " + id);
        }
        SafeNbt.validateTree(tag);
    }

    /**
     * sanitize runs on a copy of the tag, not on original.
     */
    public static CompoundTag sanitizeBlockEntity(CompoundTag original) {
        SafeNbt.validateTree(original);
        CompoundTag copy = original.m_6426_();
        sanitize(copy);
        return copy;
    }

    // Strips stored contents (unless configured to keep them) and checks JSON text for click commands.
    private static void sanitize(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            if (!ModConfig.KEEP_INVENTORIES.get()) {
                for (String key : List.of("Items", "Item", "Inventory", "inventory", "Book",
                        "RecordItem", "Bees", "LootTable", "LootTableSeed", "ForgeCaps")) {
                    compound.m_128473_(key);
                }
            }
            // Recurses into every remaining child, so JSON text nested at any depth inside
            // compounds or lists is checked.
            for (String key : compound.m_128431_()) sanitize(compound.m_128423_(key));
        } else if (tag instanceof ListTag list) {
            for (Tag child : list) sanitize(child);
        } else if (tag instanceof StringTag text) {
            String value = text.m_7916_().trim();
            if (value.startsWith("{") || value.startsWith("[")) rejectCommands(value);
        }
    }

    // Rejects any "action": "run_command" pair and nesting deeper than the configured limit.
    private static void rejectCommands(String json) {
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            int depth = 0;
            boolean action = false;
            while (true) {
                JsonToken token = reader.peek();
                if (token == JsonToken.END_DOCUMENT) return;
                switch (token) {
                    // Every token other than a name clears the flag, so "run_command" only counts
                    // as the value directly after an "action" key.
                    case BEGIN_OBJECT -> { reader.beginObject(); depth++; action = false; }
                    case BEGIN_ARRAY -> { reader.beginArray(); depth++; action = false; }
                    case END_OBJECT -> { reader.endObject(); depth--; action = false; }
                    case END_ARRAY -> { reader.endArray(); depth--; action = false; }
                    case NAME -> action = "action".equals(reader.nextName());
                    // Numbers are read with nextString as well, so a numeric value also clears the
                    // flag.
                    case STRING, NUMBER -> {
                        String value = reader.nextString();
                        if (action && "run_command".equals(value)) {
                            throw new IllegalArgumentException("Executable sign/text click commands are forbidden");
                        }
                        action = false;
                    }
                    case BOOLEAN -> { reader.nextBoolean(); action = false; }
                    case NULL -> { reader.nextNull(); action = false; }
                    default -> throw new IllegalArgumentException("Invalid block entity text JSON");
                }
                // Depth is checked after every token, so an over-deep nesting fails as soon as it
                // is entered, before the rest is read.
                if (depth > ModConfig.MAX_NBT_DEPTH.get()) {
                    throw new IllegalArgumentException("Text JSON is too deeply nested");
                }
            }
        } catch (IOException | IllegalStateException exception) {
            throw new IllegalArgumentException("Invalid block entity text JSON", exception);
        }
    }

    /**
     * Throws unless the field is present with the given tag type id, so later reads of that field
     * get the expected type.
     */
    public static void require(CompoundTag nbt, String field, int type) {
        if (!nbt.m_128425_(field, type)) throw new IllegalArgumentException("Missing or invalid field: " + field);
    }
}
