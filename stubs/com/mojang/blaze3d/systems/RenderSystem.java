// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: GL state switches, all no-ops.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void depthMask(boolean write) {}
    public static void disableBlend() {}
}
