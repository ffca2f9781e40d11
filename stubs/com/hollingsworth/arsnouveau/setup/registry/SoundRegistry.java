// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.setup.registry.SoundRegistry: its sounds (not played here).
package com.hollingsworth.arsnouveau.setup.registry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class SoundRegistry {
    public static final Supplier<SoundEvent> APPARATUS_FINISH =
            () -> new SoundEvent(ResourceLocation.fromNamespaceAndPath("ars_nouveau", "apparatus_finish"));

    private SoundRegistry() {}
}
