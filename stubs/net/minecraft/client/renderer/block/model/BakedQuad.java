// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad: one textured quad on a block face.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final boolean shade;

    /** positions: 4 corners as x, y, z in block-local 0..1; uvs: 4 corners as u, v. */
    public BakedQuad(float[] positions, float[] uvs, int tintIndex, Direction direction, boolean shade) {
        // Packed like the game's vertex data: x, y, z, colour, u, v, light, normal per vertex.
        vertices = new int[32];
        int normal = (direction.m_122429_() * 127 & 255) | (direction.m_122430_() * 127 & 255) << 8
                | (direction.m_122431_() * 127 & 255) << 16;
        for (int i = 0; i < 4; i++) {
            vertices[i * 8] = Float.floatToRawIntBits(positions[i * 3]);
            vertices[i * 8 + 1] = Float.floatToRawIntBits(positions[i * 3 + 1]);
            vertices[i * 8 + 2] = Float.floatToRawIntBits(positions[i * 3 + 2]);
            vertices[i * 8 + 3] = -1;
            vertices[i * 8 + 4] = Float.floatToRawIntBits(uvs[i * 2]);
            vertices[i * 8 + 5] = Float.floatToRawIntBits(uvs[i * 2 + 1]);
            vertices[i * 8 + 7] = normal;
        }
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.shade = shade;
    }

    /** getVertices: 8 ints per vertex, positions and uvs as float bits. */
    public int[] m_111303_() { return vertices; }
    /** isTinted */
    public boolean m_111304_() { return tintIndex != -1; }
    /** getTintIndex */
    public int m_111305_() { return tintIndex; }
    /** getDirection */
    public Direction m_111306_() { return direction; }
    /** isShade */
    public boolean m_111307_() { return shade; }
}
