// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder: counts finished vertices instead of storing them.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    /** The capacity is ignored: nothing is stored. */
    public BufferBuilder(int capacity) {}

    /** Returns the vertices ended since the last call and starts counting again from zero. */
    public int takeVertexCount() {
        int count = vertices;
        vertices = 0;
        return count;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}
}
