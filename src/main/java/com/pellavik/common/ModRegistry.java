/*
 * Declares two deferred registers under the "pellavik" namespace, one for items and one for
 * creative tabs, and queues both tablet items and one tab on them. The tab's icon and contents
 * lambdas read the item RegistryObjects lazily, so they are only resolved when the tab is built or
 * displayed, after the items exist.
 */
package com.pellavik.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the items and creative tab under the "pellavik" namespace. The RegistryObject
 * fields can be read only after register has attached both registers to the bus.
 */
public final class ModRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pellavik");
    /**
     * The constructor reference runs only when Forge fires item registration, not when this class
     * loads.
     */
    public static final RegistryObject<Item> CONSTRUCTION_TABLET = ITEMS.register("construction_tablet", ConstructionTabletItem::new);
    public static final RegistryObject<Item> PREFAB_CONSTRUCTION_TABLET = ITEMS.register("prefab_construction_tablet",
            PrefabConstructionTabletItem::new);

    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "pellavik");
    /**
     * The tab title comes from the "itemGroup.pellavik" translation key, and its icon is the
     * default stack of the construction tablet.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("tablets", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.pellavik"))
            .m_257737_(() -> CONSTRUCTION_TABLET.get().m_7968_())
            .m_257501_((parameters, output) -> {
                // Accept order sets tab order: plain tablet, then prefab.
                output.m_246326_(CONSTRUCTION_TABLET.get());
                output.m_246326_(PREFAB_CONSTRUCTION_TABLET.get());
            })
            .m_257652_());

    /**
     * Expects the mod event bus, where the registry events are fired.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        TABS.register(bus);
    }

    private ModRegistry() {
    }
}
