/*
 * Builds two Forge config specs. The server spec holds selection and data-size limits, backup
 * limits, per-tick budgets, ritual timing, costs and block filters, and the client spec holds
 * preview rendering settings. Values join their builder in declaration order, and each spec is
 * built after its last define, so new values must go above the matching build line. The two helper
 * methods read the current list values on every call.
 */
package com.pellavik.config;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeConfigSpec;

public final class ModConfig {
    private static final ForgeConfigSpec.Builder SERVER_BUILDER = new ForgeConfigSpec.Builder();
    /**
     * The default equals the 640 upper bound, so by default the edge limit sits at its maximum.
     */
    public static final ForgeConfigSpec.IntValue MAX_EDGE = SERVER_BUILDER
            .comment("Maximum selection length on each axis; also bounded by volume, block count and NBT limits.")
            .defineInRange("maxEdge", 640, 1, 640);
    /**
     * 262,144,000 is 640 × 640 × 640, the volume of a cube at the maximum edge, so this default
     * and cap match a full-size cube.
     */
    public static final ForgeConfigSpec.LongValue MAX_VOLUME = SERVER_BUILDER
            .defineInRange("maxVolume", 262_144_000L, 1L, 262_144_000L);
    /**
     * The default of 65,536 is a quarter of the 262,144 cap.
     */
    public static final ForgeConfigSpec.IntValue MAX_BLOCKS = SERVER_BUILDER
            .defineInRange("maxBlocks", 65_536, 1, 262_144);
    /**
     * 1024 * 1024 is 1 MiB, both the default and the cap, and the floor is 1 KiB.
     */
    public static final ForgeConfigSpec.IntValue MAX_COMPRESSED_BYTES = SERVER_BUILDER
            .comment("Hard capped below vanilla item NBT packet quota.")
            .defineInRange("maxCompressedBytes", 1024 * 1024, 1024, 1024 * 1024);
    /**
     * The default of 32 MiB sits between a 64 KiB floor and a 64 MiB cap.
     */
    public static final ForgeConfigSpec.IntValue MAX_NBT_BYTES = SERVER_BUILDER
            .defineInRange("maxNbtBytes", 32 * 1024 * 1024, 64 * 1024, 64 * 1024 * 1024);
    public static final ForgeConfigSpec.IntValue MAX_NBT_DEPTH = SERVER_BUILDER
            .defineInRange("maxNbtDepth", 32, 4, 64);
    /**
     * The default of 64 MiB can range from 8 MiB up to 512 MiB.
     */
    public static final ForgeConfigSpec.LongValue MAX_BACKUP_BYTES = SERVER_BUILDER
            .comment("Persistent compressed structure archive used to restore metadata-only creative inventory packets.")
            .defineInRange("maxBackupBytes", 64L * 1024L * 1024L, 8L * 1024L * 1024L, 512L * 1024L * 1024L);
    public static final ForgeConfigSpec.IntValue MAX_BACKUP_STRUCTURES = SERVER_BUILDER
            .defineInRange("maxBackupStructures", 8192, 16, 65_536);
    public static final ForgeConfigSpec.IntValue SCAN_PER_TICK = SERVER_BUILDER
            .defineInRange("scanPerTick", 4096, 64, 16_384);
    public static final ForgeConfigSpec.IntValue BUILD_PER_TICK = SERVER_BUILDER
            .defineInRange("buildPerTick", 64, 1, 512);
    /**
     * The 72,000-tick cap is 3,600 seconds, one hour, at 20 ticks per second, and 0 is allowed.
     */
    public static final ForgeConfigSpec.IntValue RITUAL_WARMUP_TICKS = SERVER_BUILDER
            .comment("Ticks spent channeling after the owner activates the loaded brazier with an empty main hand. "
                    + "Saved per ritual; 20 ticks = 1 second.")
            .defineInRange("ritualWarmupTicks", 100, 0, 72_000);
    public static final ForgeConfigSpec.BooleanValue SAVE_AIR = SERVER_BUILDER.define("saveAir", false);
    public static final ForgeConfigSpec.BooleanValue SAVE_BLOCK_ENTITIES = SERVER_BUILDER.define("saveBlockEntities", true);
    /**
     * Both copying of inventories and air blocks are off by default, while block entities are
     * saved by default.
     */
    public static final ForgeConfigSpec.BooleanValue KEEP_INVENTORIES = SERVER_BUILDER
            .comment("Enabling permits duplication of container contents and loot tables through blueprints.")
            .define("keepInventories", false);
    public static final ForgeConfigSpec.BooleanValue FORCE_REPLACE = SERVER_BUILDER
            .comment("Still honors blacklists, world limits and placement protection.")
            .define("forceReplace", false);
    public static final ForgeConfigSpec.IntValue SOURCE_START_COST = SERVER_BUILDER
            .defineInRange("sourceStartCost", 100, 0, 10_000);
    public static final ForgeConfigSpec.IntValue SOURCE_PER_BLOCK = SERVER_BUILDER
            .defineInRange("sourcePerBlock", 10, 0, 10_000);
    public static final ForgeConfigSpec.BooleanValue CONSUME_TABLET = SERVER_BUILDER.define("consumeTablet", false);
    /**
     * The 256 upper bound equals the value passed to the tablet item's properties in its
     * constructor.
     */
    public static final ForgeConfigSpec.IntValue TABLET_DAMAGE = SERVER_BUILDER.defineInRange("tabletDamage", 0, 0, 256);
    public static final ForgeConfigSpec.ConfigValue<String> FUEL_ITEM =
            SERVER_BUILDER.define("fuelItem", "minecraft:amethyst_shard");
    /**
     * The fuel count defaults to 0, with a range of 0 to 64.
     */
    public static final ForgeConfigSpec.IntValue FUEL_COUNT = SERVER_BUILDER.defineInRange("fuelCount", 0, 0, 64);
    public static final ForgeConfigSpec.IntValue MAX_ANCHOR_DISTANCE = SERVER_BUILDER
            .defineInRange("maxAnchorDistance", 256, 1, 4096);
    public static final ForgeConfigSpec.BooleanValue ALLOW_SURVIVAL_IMPORT = SERVER_BUILDER
            .comment("Structure construction creates blocks using Source. Disable to restrict external imports to operators/creative players.")
            .define("allowSurvivalImport", true);
    /**
     * Entries are full registry id strings such as "minecraft:tnt". The validator accepts any
     * String element, and defineListAllowEmpty lets the list be empty.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLOCK_BLACKLIST =
            SERVER_BUILDER.defineListAllowEmpty("blockBlacklist", List.of(
                    "minecraft:bedrock", "minecraft:command_block", "minecraft:chain_command_block",
                    "minecraft:repeating_command_block", "minecraft:structure_block",
                    "minecraft:structure_void", "minecraft:jigsaw", "minecraft:barrier",
                    "minecraft:light", "minecraft:end_portal", "minecraft:end_portal_frame",
                    "minecraft:nether_portal", "minecraft:end_gateway", "minecraft:spawner",
                    "minecraft:moving_piston", "minecraft:tnt", "ars_nouveau:ritual_brazier"),
                    value -> value instanceof String);
    /**
     * Like the blacklist, each entry must be a full "namespace:id" string, because
     * isAllowedBlockEntity compares strings exactly.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_BLOCK_ENTITIES =
            SERVER_BUILDER.comment("Only these block entity types may be copied; add trusted mod types explicitly.")
            .defineListAllowEmpty("allowedBlockEntities", List.of(
                    "minecraft:chest", "minecraft:trapped_chest", "minecraft:barrel",
                    "minecraft:furnace", "minecraft:blast_furnace", "minecraft:smoker",
                    "minecraft:sign", "minecraft:hanging_sign", "minecraft:banner",
                    "minecraft:bed", "minecraft:skull", "minecraft:shulker_box",
                    "minecraft:brewing_stand", "minecraft:campfire", "minecraft:decorated_pot",
                    "minecraft:lectern", "minecraft:enchanting_table", "minecraft:hopper",
                    "minecraft:dispenser", "minecraft:dropper", "minecraft:chiseled_bookshelf",
                    "minecraft:comparator", "minecraft:daylight_detector"), value -> value instanceof String);
    /**
     * Values defined on SERVER_BUILDER after this line would not be part of SERVER_SPEC.
     */
    public static final ForgeConfigSpec SERVER_SPEC = SERVER_BUILDER.build();

    /**
     * A separate builder keeps the client values in their own spec.
     */
    private static final ForgeConfigSpec.Builder CLIENT_BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.IntValue PREVIEW_DISTANCE = CLIENT_BUILDER
            .defineInRange("previewDistance", 96, 8, 256);
    public static final ForgeConfigSpec.IntValue MAX_PREVIEW_BLOCKS = CLIENT_BUILDER
            .comment("Maximum visible ghost blocks per frame; lower this on slower clients. A message is shown when the preview is truncated.")
            .defineInRange("maxPreviewBlocks", 65_536, 256, 262_144);
    /**
     * The alpha range of 0.05 to 0.85 keeps ghost blocks from being fully transparent or fully
     * opaque.
     */
    public static final ForgeConfigSpec.DoubleValue GHOST_ALPHA = CLIENT_BUILDER
            .defineInRange("ghostAlpha", 0.35D, 0.05D, 0.85D);
    public static final ForgeConfigSpec.BooleanValue PAUSE_HUD = CLIENT_BUILDER.define("pauseHud", false);
    public static final ForgeConfigSpec CLIENT_SPEC = CLIENT_BUILDER.build();

    /**
     * Resolves the state's registry id through BuiltInRegistries, converts it to its string form
     * and tests exact membership in the blacklist. Matching is therefore case-sensitive, supports
     * no wildcards, and gives every state of one registry entry the same answer.
     */
    public static boolean isBlocked(BlockState state) {
        return BLOCK_BLACKLIST.get().contains(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
    }

    /**
     * The id must be the full string form. A bare path such as "chest" without its namespace never
     * matches.
     */
    public static boolean isAllowedBlockEntity(String id) {
        return ALLOWED_BLOCK_ENTITIES.get().contains(id);
    }

    /**
     * The private constructor keeps this holder of static values from being instantiated.
     */
    private ModConfig() {
    }
}
