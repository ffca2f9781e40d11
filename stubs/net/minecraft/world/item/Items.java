// Stand-in for Minecraft's net.minecraft.world.item.Items: the air item behind empty stacks.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item f_41852_ = BuiltInRegistries.f_257033_.register(new ResourceLocation("air"), new Item(new Item.Properties()));

    /** Loads this class, which registers the items above. */
    public static void bootstrap() {}

    private Items() {}
}
