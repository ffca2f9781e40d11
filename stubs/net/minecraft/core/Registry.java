// Stand-in for Minecraft's net.minecraft.core.Registry: ids to values and back, filled at registration.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class Registry<T> implements IForgeRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * The game's registries reject registration once frozen; this one accepts registration at any
     * time.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        // A second load of the same mod in one process replaces the old entry instead of failing.
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
        return value;
    }

    /** getKey */
    @Nullable public ResourceLocation m_7981_(T value) { return byValue.get(value); }
    /** containsKey */
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    /** get */
    @Nullable public T m_7745_(@Nullable ResourceLocation id) { return id == null ? null : byId.get(id); }
    /** keySet */
    public Set<ResourceLocation> m_6566_() { return byId.keySet(); }

    @Override public ResourceKey<? extends Registry<T>> getRegistryKey() { return key; }
    @Override @Nullable public ResourceLocation getKey(T value) { return m_7981_(value); }
    @Override public boolean containsKey(ResourceLocation id) { return m_7804_(id); }
    @Override @Nullable public T getValue(ResourceLocation id) { return m_7745_(id); }
}
