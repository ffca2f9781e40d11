// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper: a test's level, its origin and its checks.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/**
 * Relative positions only have the origin added here, while the game's helper also turns them by
 * the test's rotation.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** getLevel */
    public ServerLevel m_177100_() { return level; }
    /** absolutePos: test positions are relative to the test's origin */
    public BlockPos m_177449_(BlockPos relative) { return origin.m_121955_(relative); }
    /** setBlock */
    public void m_177245_(BlockPos relative, Block block) { level.m_7731_(m_177449_(relative), block.m_49966_(), 3); }

    /** assertBlockPresent */
    public void m_177208_(Block expected, BlockPos relative) {
        Block actual = level.m_8055_(m_177449_(relative)).m_60734_();
        if (actual != expected)
            throw new GameTestAssertException("Expected " + BuiltInRegistries.f_256975_.m_7981_(expected) + " at " + relative.m_123344_()
                    + ", got " + BuiltInRegistries.f_256975_.m_7981_(actual));
    }

    /** assertTrue */
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    /** succeed */
    public void m_177412_() { succeeded = true; }

    public boolean succeeded() { return succeeded; }
}
