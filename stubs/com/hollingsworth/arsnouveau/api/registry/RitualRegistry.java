// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.registry.RitualRegistry: rituals by id.
package com.hollingsworth.arsnouveau.api.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.hollingsworth.arsnouveau.api.ritual.AbstractRitual;

import net.minecraft.resources.ResourceLocation;

public final class RitualRegistry {
    private static final Map<ResourceLocation, AbstractRitual> RITUALS = new LinkedHashMap<>();

    private RitualRegistry() {}

    public static AbstractRitual registerRitual(AbstractRitual ritual) {
        RITUALS.put(ritual.getRegistryName(), ritual);
        return ritual;
    }

    /** The registered ritual ids, for the loader's summary. */
    public static java.util.Set<ResourceLocation> ids() { return RITUALS.keySet(); }

    /** The registered ritual, which braziers copy rather than share. */
    @Nullable
    public static AbstractRitual getRitual(ResourceLocation id) {
        return RITUALS.get(id);
    }
}
