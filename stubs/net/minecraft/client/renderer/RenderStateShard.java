// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard: a named piece of GL state with setup and clear.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.OptionalDouble;

public class RenderStateShard {
    private static final Runnable NONE = () -> {};

    /**
     * In the game these shards set shaders, textures, culling, depth test, lightmap, overlay,
     * target and write mask; here only translucent_transparency does anything.
     */
    protected static final RenderStateShard f_173066_ = new RenderStateShard("translucent_moving_block_shader", NONE, NONE);
    protected static final RenderStateShard f_173108_ = new RenderStateShard("translucent_shader", NONE, NONE);
    protected static final RenderStateShard f_173095_ = new RenderStateShard("lines_shader", NONE, NONE);
    protected static final RenderStateShard f_110145_ = new RenderStateShard("block_sheet_mipped", NONE, NONE);
    protected static final RenderStateShard f_110139_ = new RenderStateShard("translucent_transparency",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
            }, RenderSystem::disableBlend);
    protected static final RenderStateShard f_110110_ = new RenderStateShard("no_cull", NONE, NONE);
    protected static final RenderStateShard f_110152_ = new RenderStateShard("lightmap", NONE, NONE);
    protected static final RenderStateShard f_110154_ = new RenderStateShard("overlay", NONE, NONE);
    protected static final RenderStateShard f_110126_ = new RenderStateShard("main_target", NONE, NONE);
    protected static final RenderStateShard f_110115_ = new RenderStateShard("color_write", NONE, NONE);
    protected static final RenderStateShard f_110113_ = new RenderStateShard("depth_test", NONE, NONE);
    protected static final RenderStateShard f_110111_ = new RenderStateShard("no_depth_test", NONE, NONE);

    private final String name;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    /** setupRenderState */
    public void m_110185_() { setup.run(); }
    /** clearRenderState */
    public void m_110188_() { clear.run(); }

    @Override public String toString() { return name; }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(OptionalDouble width) {
            // The game also sets the GL line width; this stub only names it.
            super("line_width[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]", NONE, NONE);
        }
    }
}
