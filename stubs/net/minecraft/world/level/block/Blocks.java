// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod's jobs use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(0F, true) {
        @Override public boolean isAir() { return true; }
        @Override public RenderShape m_7514_(net.minecraft.world.level.block.state.BlockState state) { return RenderShape.INVISIBLE; }
    });
    public static final Block f_50069_ = register("stone", new Block(1.5F, false));
    public static final Block f_50075_ = register("iron_block", new Block(5F, false));
    public static final Block f_50330_ = register("redstone_block", new Block(5F, false));
    public static final Block f_50087_ = register("chest", new ChestBlock());
    public static final Block f_49990_ = register("water", new Block(100F, true) {
        @Override public boolean isLiquid() { return true; }
        @Override public RenderShape m_7514_(net.minecraft.world.level.block.state.BlockState state) { return RenderShape.INVISIBLE; }
    });
    public static final Block f_50752_ = register("bedrock", new Block(-1F, false));
    public static final Block f_50077_ = register("tnt", new Block(0F, false));

    static {
        // Chest's block entity type names the chest block, so it registers once the blocks exist.
        BlockEntityType.bootstrap();
    }

    private static Block register(String path, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation(path), block);
    }

    /** Loads this class, which registers every block above. */
    public static void bootstrap() {}

    private Blocks() {}
}
