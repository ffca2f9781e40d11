// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the registries themselves.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>(Registries.f_256747_);
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_);
    public static final Registry<BlockEntityType<?>> f_257049_ = new Registry<>(Registries.f_256922_);
    public static final Registry<CreativeModeTab> f_279662_ = new Registry<>(Registries.f_279569_);
    /** Every registry a mod's DeferredRegister may name, in registration order. */
    public static final List<Registry<?>> ALL = List.of(f_256975_, f_257033_, f_257049_, f_279662_);

    static {
        // Vanilla content registers itself when its holder classes load; bootstrap them here so a
        // lookup by id never runs before them. Blocks loads the block entity types in turn.
        Blocks.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {}
}
