// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter: blocks plus shading, light and tint.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    /** getShade */
    float m_7717_(Direction direction, boolean shade);
    /** getLightEngine */
    LevelLightEngine m_5518_();
    /** getBlockTint */
    int m_6171_(BlockPos pos, ColorResolver resolver);
}
