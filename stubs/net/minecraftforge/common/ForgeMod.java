// Stand-in for Forge's net.minecraftforge.common.ForgeMod: Forge's own attributes.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    /** How far a player reaches blocks; creative mode adds half a block on top. */
    public static final RegistryObject<Attribute> BLOCK_REACH =
            RegistryObject.of(ResourceLocation.fromNamespaceAndPath("forge", "block_reach"), new Attribute(4.5D));

    private ForgeMod() {}
}
