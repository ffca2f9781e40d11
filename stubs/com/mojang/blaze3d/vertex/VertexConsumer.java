// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: receives vertices element by element.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);
    /** color */
    VertexConsumer m_6122_(int r, int g, int b, int a);
    /** uv */
    VertexConsumer m_7421_(float u, float v);
    /** overlayCoords */
    VertexConsumer m_7122_(int u, int v);
    /** uv2 */
    VertexConsumer m_7120_(int u, int v);
    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);
    /** endVertex */
    void m_5752_();
    /** defaultColor */
    void m_7404_(int r, int g, int b, int a);
    /** unsetDefaultColor */
    void m_141991_();

    /** color from floats in 0..1 */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255F), (int) (g * 255F), (int) (b * 255F), (int) (a * 255F));
    }

    /** uv2 from a packed light value: block light low 16 bits, sky light high 16 bits */
    default VertexConsumer m_85969_(int packedLight) {
        return m_7120_(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    /** vertex through a matrix */
    default VertexConsumer m_85977_(Matrix4f matrix, float x, float y, float z) {
        Vector4f point = matrix.transform(new Vector4f(x, y, z, 1F));
        return m_5483_(point.x(), point.y(), point.z());
    }

    /** normal through a matrix */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f normal = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(normal.x(), normal.y(), normal.z());
    }

    /** putBulkData: the quad's 4 vertices through the pose, tinted by red/green/blue, fully opaque. */
    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, int light, int overlay) {
        int[] data = quad.m_111303_();
        Direction face = quad.m_111306_();
        for (int i = 0; i < 4; i++) {
            int at = i * 8; // the quad's vertex data has 8 ints per vertex
            m_85977_(pose.m_252922_(), Float.intBitsToFloat(data[at]), Float.intBitsToFloat(data[at + 1]), Float.intBitsToFloat(data[at + 2]));
            m_85950_(red, green, blue, 1F);
            m_7421_(Float.intBitsToFloat(data[at + 4]), Float.intBitsToFloat(data[at + 5]));
            m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
            m_85969_(light);
            m_252939_(pose.m_252943_(), face.m_122429_(), face.m_122430_(), face.m_122431_());
            m_5752_();
        }
    }
}
