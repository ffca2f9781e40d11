/*
 * Passes vertex data through to another VertexConsumer and scales the alpha of each color by a
 * fixed factor. When a 4x4 matrix is given, positions are transformed by it, and a 3x3 matrix
 * likewise transforms normals; every other call is forwarded unchanged.
 */
package com.pellavik.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

final class GhostVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    /**
     * The factor applied to each alpha value, with rounding: 200 * 0.5 gives 100, and 255 * 0.3 =
     * 76.5 gives 77.
     */
    private final float alpha;
    @Nullable private final Matrix4f transform;
    @Nullable private final Matrix3f normals;

    GhostVertexConsumer(VertexConsumer delegate, float alpha) {
        this(delegate, alpha, null, null);
    }

    GhostVertexConsumer(VertexConsumer delegate, float alpha,
            @Nullable Matrix4f transform, @Nullable Matrix3f normals) {
        this.delegate = delegate;
        this.alpha = alpha;
        this.transform = transform;
        this.normals = normals;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        if (transform == null) delegate.m_5483_(x, y, z);
        else {
            // Setting w to 1 lets the matrix's translation apply; the resulting w is ignored, not
            // divided out.
            Vector4f point = transform.transform(new Vector4f((float) x, (float) y, (float) z, 1));
            delegate.m_5483_(point.x(), point.y(), point.z());
        }
        // Returning the wrapper keeps chained calls going through it.
        return this;
    }

    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        delegate.m_6122_(r, g, b, Math.round(a * alpha));
        return this;
    }

    @Override public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    @Override public VertexConsumer m_7122_(int u, int v) {
        delegate.m_7122_(u, v);
        return this;
    }

    @Override public VertexConsumer m_7120_(int u, int v) {
        delegate.m_7120_(u, v);
        return this;
    }

    @Override public VertexConsumer m_5601_(float x, float y, float z) {
        if (normals == null) {
            delegate.m_5601_(x, y, z);
        } else {
            // The normal is passed on as transformed, without renormalizing.
            Vector3f normal = normals.transform(new Vector3f(x, y, z));
            delegate.m_5601_(normal.x(), normal.y(), normal.z());
        }
        return this;
    }

    @Override public void m_5752_() { delegate.m_5752_(); }

    /**
     * This color call scales alpha the same way as the r, g, b, a call above.
     */
    @Override public void m_7404_(int r, int g, int b, int a) {
        delegate.m_7404_(r, g, b, Math.round(a * alpha));
    }

    @Override public void m_141991_() { delegate.m_141991_(); }
}
