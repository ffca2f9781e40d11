// Stand-in for Minecraft's net.minecraft.client.Camera: a position and a view direction.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position, look;

    public Camera(Vec3 position, Vec3 look) {
        this.position = position;
        this.look = look;
    }

    /** getPosition */
    public Vec3 m_90583_() { return position; }
    public Vec3 look() { return look; }
}
