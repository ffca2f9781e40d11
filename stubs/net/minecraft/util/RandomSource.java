// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seedable random.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();

    private RandomSource() {}

    /** create */
    public static RandomSource m_216327_() { return new RandomSource(); }
    /** setSeed */
    public void m_188584_(long seed) { random.setSeed(seed); }
}
