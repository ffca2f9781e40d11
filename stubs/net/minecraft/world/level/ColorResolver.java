// Stand-in for Minecraft's net.minecraft.world.level.ColorResolver: a biome tint (biomes are not rebuilt).
package net.minecraft.world.level;

@FunctionalInterface
public interface ColorResolver {
    int getColor(double x, double z);
}
