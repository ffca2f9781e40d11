// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: a named draw setup with format, mode and state shards.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class RenderType extends RenderStateShard {
    /**
     * The game's solid type also sets a solid shader shard; this one has none.
     */
    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS,
            2097152, true, false, CompositeState.m_110628_().m_110671_(f_110152_).m_173290_(f_110145_).m_110691_(true));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * affectsCrumbling and sortOnUpload are dropped here, while the game keeps both on the type.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** format */
    public VertexFormat m_110508_() { return format; }
    /** mode */
    public VertexFormat.Mode m_173186_() { return mode; }
    /** bufferSize */
    public int m_110507_() { return bufferSize; }

    /** create: setup and clear run the composite's shards in order. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::m_110185_),
                () -> state.shards.forEach(RenderStateShard::m_110188_));
    }

    /** solid */
    public static RenderType m_110451_() { return SOLID; }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            // One slot per kind of shard, so setting a kind twice keeps the last and the order stays fixed.
            private static final int SHADER = 0, TEXTURE = 1, TRANSPARENCY = 2, DEPTH = 3, CULL = 4, LIGHTMAP = 5,
                    OVERLAY = 6, OUTPUT = 7, WRITE = 8, LINE = 9;
            /**
             * Unset slots are left out of the composite here, whereas the game fills each unset
             * state with a default shard such as no transparency or back-face culling.
             */
            private final RenderStateShard[] slots = new RenderStateShard[10];

            private CompositeStateBuilder set(int slot, RenderStateShard shard) {
                slots[slot] = shard;
                return this;
            }

            /** setShaderState */
            public CompositeStateBuilder m_173292_(RenderStateShard shard) { return set(SHADER, shard); }
            /** setTextureState */
            public CompositeStateBuilder m_173290_(RenderStateShard shard) { return set(TEXTURE, shard); }
            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(RenderStateShard shard) { return set(TRANSPARENCY, shard); }
            /** setCullState */
            public CompositeStateBuilder m_110661_(RenderStateShard shard) { return set(CULL, shard); }
            /** setLightmapState */
            public CompositeStateBuilder m_110671_(RenderStateShard shard) { return set(LIGHTMAP, shard); }
            /** setOverlayState */
            public CompositeStateBuilder m_110677_(RenderStateShard shard) { return set(OVERLAY, shard); }
            /** setOutputState */
            public CompositeStateBuilder m_110675_(RenderStateShard shard) { return set(OUTPUT, shard); }
            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(RenderStateShard shard) { return set(WRITE, shard); }
            /** setLineState */
            public CompositeStateBuilder m_110673_(RenderStateShard shard) { return set(LINE, shard); }
            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(RenderStateShard shard) { return set(DEPTH, shard); }

            /** createCompositeState: the outline flag has no effect here. */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(Arrays.stream(slots).filter(Objects::nonNull).toList());
            }
        }
    }
}
