// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: only the line box helper.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LevelRenderer {
    /** renderLineBox: the 12 edges as 24 line vertices, each normal along its edge. */
    public static void m_109646_(PoseStack poses, VertexConsumer lines, AABB box, float r, float g, float b, float a) {
        float x0 = (float) box.f_82288_, y0 = (float) box.f_82289_, z0 = (float) box.f_82290_;
        float x1 = (float) box.f_82291_, y1 = (float) box.f_82292_, z1 = (float) box.f_82293_;
        Matrix4f pose = poses.m_85850_().m_252922_();
        Matrix3f normal = poses.m_85850_().m_252943_();
        for (float y : new float[] {y0, y1})
            for (float z : new float[] {z0, z1}) line(lines, pose, normal, x0, y, z, x1, y, z, 1, 0, 0, r, g, b, a);
        for (float x : new float[] {x0, x1})
            for (float z : new float[] {z0, z1}) line(lines, pose, normal, x, y0, z, x, y1, z, 0, 1, 0, r, g, b, a);
        for (float x : new float[] {x0, x1})
            for (float y : new float[] {y0, y1}) line(lines, pose, normal, x, y, z0, x, y, z1, 0, 0, 1, r, g, b, a);
    }

    private static void line(VertexConsumer lines, Matrix4f pose, Matrix3f normal, float xa, float ya, float za,
            float xb, float yb, float zb, float nx, float ny, float nz, float r, float g, float b, float a) {
        lines.m_85977_(pose, xa, ya, za).m_85950_(r, g, b, a).m_252939_(normal, nx, ny, nz).m_5752_();
        lines.m_85977_(pose, xb, yb, zb).m_85950_(r, g, b, a).m_252939_(normal, nx, ny, nz).m_5752_();
    }
}
