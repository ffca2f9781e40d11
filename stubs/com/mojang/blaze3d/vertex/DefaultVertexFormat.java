// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat: the named vertex layouts used here.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat("block");
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
    /** POSITION_COLOR_NORMAL */
    public static final VertexFormat f_166851_ = new VertexFormat("position_color_normal");
}
