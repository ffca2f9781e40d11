// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType: a block entity factory and its blocks.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> f_58918_ =
            register("minecraft:chest", ChestBlockEntity::new, Blocks.f_50087_);

    private final Factory<? extends T> factory;
    private final Set<Block> validBlocks;

    private BlockEntityType(Factory<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public static <T extends BlockEntity> BlockEntityType<T> register(String id, Factory<? extends T> factory, Block... blocks) {
        // Set.of throws when a block is listed twice, where the game's builder keeps one copy.
        return BuiltInRegistries.f_257049_.register(new ResourceLocation(id), new BlockEntityType<>(factory, Set.of(blocks)));
    }

    /** isValid */
    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }
    /** create */
    public T m_155264_(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    /** Loads this class, which registers the chest type above. */
    public static void bootstrap() {}

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
