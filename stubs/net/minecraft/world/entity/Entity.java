// Stand-in for Minecraft's net.minecraft.world.entity.Entity: id, level, position, look and sneaking.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    private float xRot, yRot;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }
    /** setUUID */
    public void m_20084_(UUID id) { uuid = id; }
    /** level */
    public Level m_9236_() { return level; }
    /** setLevel */
    public void m_284127_(Level level) { this.level = level; }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public float m_146909_() { return xRot; }
    public float m_146908_() { return yRot; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public void m_146922_(float yaw) { yRot = yaw; }

    /** Standing eye height; players lower it while sneaking. */
    protected double eyeHeight() { return 0.5; }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight(), z); }

    /** getViewVector, from pitch and yaw in degrees as the game computes it */
    public Vec3 m_20252_(float partialTicks) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** distanceToSqr */
    public double m_20238_(Vec3 point) { return m_20182_().m_82557_(point); }
    /** isAlive: nothing dies in this stand-in */
    public boolean m_6084_() { return true; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    /** setShiftKeyDown */
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }
    /** sendSystemMessage: only players show messages */
    public void m_213846_(Component message) {}

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() { return level instanceof ServerLevel server ? server.m_7654_() : null; }
}
