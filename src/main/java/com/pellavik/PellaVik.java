/*
 * Entry point for the mod. The constructor registers the mod's registry entries on the mod event
 * bus and attaches the server and client config specs. It then defers registration of the tablet
 * network and the ritual handler to the common setup event.
 */
package com.pellavik;

import com.pellavik.common.ModRegistry;
import com.pellavik.network.ConstructionTabletNetwork;
import com.pellavik.ritual.RitualConstructionHandler;
import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(PellaVik.MOD_ID)
public final class PellaVik {
    public static final String MOD_ID = "pellavik";
    public static final String VERSION = "1.0.1";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PellaVik(FMLJavaModLoadingContext context) {
        ModRegistry.register(context.getModEventBus());
        context.registerConfig(ModConfig.Type.SERVER, com.pellavik.config.ModConfig.SERVER_SPEC);
        context.registerConfig(ModConfig.Type.CLIENT, com.pellavik.config.ModConfig.CLIENT_SPEC);
        // enqueueWork runs both registrations on the main thread once parallel setup has finished,
        // so they never run alongside other mods' setup work.
        context.getModEventBus().addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            ConstructionTabletNetwork.register();
            RitualConstructionHandler.register();
        }));
    }
}
