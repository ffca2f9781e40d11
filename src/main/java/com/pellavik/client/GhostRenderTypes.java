/*
 * Builds translucent render types for drawing ghost previews. MODEL and FLUID are fixed types with
 * their own vertex formats and state. special wraps any other RenderType so that it draws with its
 * own state plus blending and no depth writes. Wrappers are cached per instance until clear
 * empties the cache.
 */
package com.pellavik.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

final class GhostRenderTypes extends RenderType {
    /**
     * Both fixed types share everything except the vertex format and the first state shard; FLUID
     * also leaves out the m_110677_ shard.
     */
    static final RenderType MODEL = m_173215_("pellavik_ghost_model", DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, 256 * 1024, false, true,
            CompositeState.m_110628_()
                    .m_173292_(f_173066_)
                    .m_173290_(f_110145_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110677_(f_110154_)
                    .m_110675_(f_110126_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    static final RenderType FLUID = m_173215_("pellavik_ghost_fluid", DefaultVertexFormat.f_85811_,
            VertexFormat.Mode.QUADS, 256 * 1024, false, true,
            CompositeState.m_110628_()
                    .m_173292_(f_173108_)
                    .m_173290_(f_110145_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110671_(f_110152_)
                    .m_110675_(f_110126_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /**
     * Keyed by identity, so two equal but distinct RenderType instances get separate wrappers.
     */
    private static final Map<RenderType, RenderType> SPECIAL = new IdentityHashMap<>();

    private GhostRenderTypes(RenderType original) {
        // The wrapper reuses the original's format, mode and buffer size and takes its name from
        // the original's toString.
        super("pellavik_ghost_" + original, original.m_110508_(), original.m_173186_(), original.m_110507_(), false,
                true,
                () -> {
                    original.m_110185_();
                    f_110126_.m_110185_();
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    // Depth writes are off so the ghost does not hide what is drawn after it.
                    RenderSystem.depthMask(false);
                },
                () -> {
                    // Undoes the setup, then leaves depth writes on and blending off.
                    original.m_110188_();
                    f_110126_.m_110188_();
                    RenderSystem.depthMask(true);
                    RenderSystem.disableBlend();
                });
    }

    /**
     * Builds a wrapper the first time an instance is seen and returns that same wrapper
     * afterwards.
     */
    static RenderType special(RenderType original) {
        return SPECIAL.computeIfAbsent(original, GhostRenderTypes::new);
    }

    /**
     * Drops every cached wrapper; later calls to special build new ones.
     */
    static void clear() {
        SPECIAL.clear();
    }
}
