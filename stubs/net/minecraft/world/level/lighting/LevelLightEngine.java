// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine: full light everywhere (lighting is not rebuilt).
package net.minecraft.world.level.lighting;

public final class LevelLightEngine {
    public static final LevelLightEngine FULL_BRIGHT = new LevelLightEngine();
}
