// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: what a ray trace hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        f_82445_ = location;
    }

    /** getType */
    public abstract Type m_6662_();
}
