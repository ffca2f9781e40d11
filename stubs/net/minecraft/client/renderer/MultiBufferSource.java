// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** immediate */
    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder); }

    class BufferSource implements MultiBufferSource {
        // Keyed by identity (RenderType keeps Object's equals) and flushed in first-use order.
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        /** The shared builder is not needed: every render type gets its own counter. */
        protected BufferSource(BufferBuilder builder) {}

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder(t.m_110507_()));
        }

        /** endBatch: flushes every render type used so far. */
        public void m_109911_() { pending.keySet().forEach(this::m_109912_); }

        /** endBatch for one type: the draw is recorded in BufferUploader under the type's name. */
        public void m_109912_(RenderType type) {
            BufferBuilder builder = pending.get(type);
            if (builder == null) return;
            type.m_110185_();
            int vertices = builder.takeVertexCount();
            if (vertices > 0) BufferUploader.draw(type.toString(), vertices);
            type.m_110188_();
        }
    }
}
