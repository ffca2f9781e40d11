// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum: a 180-degree view from the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 camera, look;

    public Frustum(Vec3 cameraPosition, Vec3 look) {
        this.camera = cameraPosition;
        this.look = look;
    }

    /** isVisible: the box holds the camera or has a corner in front of the plane through it facing look. */
    public boolean m_113029_(AABB box) {
        if (camera.f_82479_ >= box.f_82288_ && camera.f_82479_ <= box.f_82291_ && camera.f_82480_ >= box.f_82289_
                && camera.f_82480_ <= box.f_82292_ && camera.f_82481_ >= box.f_82290_ && camera.f_82481_ <= box.f_82293_) return true;
        for (double x : new double[] {box.f_82288_, box.f_82291_})
            for (double y : new double[] {box.f_82289_, box.f_82292_})
                for (double z : new double[] {box.f_82290_, box.f_82293_})
                    if ((x - camera.f_82479_) * look.f_82479_ + (y - camera.f_82480_) * look.f_82480_
                            + (z - camera.f_82481_) * look.f_82481_ > 0) return true;
        return false;
    }
}
