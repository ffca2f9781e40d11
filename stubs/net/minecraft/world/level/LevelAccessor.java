// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: a level as events see it.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {}
