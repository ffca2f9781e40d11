// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry: Forge's view of a registry.
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Forge's interface also declares register, getValues and getEntries.
 */
public interface IForgeRegistry<V> {
    ResourceKey<? extends Registry<V>> getRegistryKey();
    @Nullable ResourceLocation getKey(V value);
    boolean containsKey(ResourceLocation id);
    @Nullable V getValue(ResourceLocation id);
}
