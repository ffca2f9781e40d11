// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.setup.registry.BlockRegistry: the brazier and the source jar.
package com.hollingsworth.arsnouveau.setup.registry;

import java.util.function.Supplier;

import com.hollingsworth.arsnouveau.common.block.RitualBrazierBlock;
import com.hollingsworth.arsnouveau.common.block.SourceJar;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;
import com.hollingsworth.arsnouveau.common.block.tile.SourceJarTile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockRegistry {
    /**
     * These blocks go straight into the block registry as soon as this class loads, while Ars
     * Nouveau itself registers its blocks through Forge's deferred registers during mod loading.
     */
    private static final Block RITUAL = register("ritual_brazier", new RitualBrazierBlock());
    private static final Block JAR = register("source_jar", new SourceJar());
    public static final Supplier<Block> RITUAL_BLOCK = () -> RITUAL;
    public static final Supplier<Block> SOURCE_JAR = () -> JAR;
    public static final BlockEntityType<RitualBrazierTile> RITUAL_TILE =
            BlockEntityType.register("ars_nouveau:ritual_brazier", RitualBrazierTile::new, RITUAL);
    public static final BlockEntityType<SourceJarTile> SOURCE_JAR_TILE =
            BlockEntityType.register("ars_nouveau:source_jar", SourceJarTile::new, JAR);

    private BlockRegistry() {}

    private static Block register(String path, Block block) {
        return BuiltInRegistries.f_256975_.register(ResourceLocation.fromNamespaceAndPath("ars_nouveau", path), block);
    }

    /** Loads this class, which registers Ars Nouveau's blocks as its mod loading would. */
    public static void bootstrap() {}
}
