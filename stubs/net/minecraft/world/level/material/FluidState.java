// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: empty or water.
package net.minecraft.world.level.material;

public final class FluidState {
    /**
     * These are fixed states; the game's also carry level.
     */
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState WATER = new FluidState(false);
    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty */
    public boolean m_76178_() { return empty; }
}
