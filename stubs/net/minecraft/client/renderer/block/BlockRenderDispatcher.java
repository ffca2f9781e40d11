// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: every block is a plain cube.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    // Corners of each face of the unit cube, counter-clockwise seen from outside.
    private static final Map<Direction, float[]> CORNERS = new EnumMap<>(Map.of(
            Direction.DOWN, new float[] {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1},
            Direction.UP, new float[] {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            Direction.NORTH, new float[] {1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0},
            Direction.SOUTH, new float[] {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1},
            Direction.WEST, new float[] {0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1},
            Direction.EAST, new float[] {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}));
    private static final float[] UVS = {0, 0, 0, 1, 1, 1, 1, 0};
    private static final Map<Direction, BakedQuad> FACES = new EnumMap<>(Direction.class);
    static {
        for (Direction face : Direction.values()) FACES.put(face, new BakedQuad(CORNERS.get(face), UVS, -1, face, true));
    }
    private static final BakedModel CUBE = new BakedModel() {
        @Override
        public Iterable<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
            return List.of(RenderType.m_110451_());
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, @Nullable Direction side, RandomSource random, ModelData data,
                @Nullable RenderType renderType) {
            // Every quad is culled by its face and drawn in solid.
            if (side == null || renderType != null && renderType != RenderType.m_110451_()) return List.of();
            return List.of(FACES.get(side));
        }
    };

    /** getBlockModel */
    public BakedModel m_110910_(BlockState state) { return CUBE; }

    /** renderLiquid: a full-cube quad per face not against another liquid, relative to the 16-block section. */
    public void m_234363_(BlockPos pos, BlockAndTintGetter level, VertexConsumer consumer, BlockState blockState,
            FluidState fluid) {
        float x = pos.m_123341_() & 15, y = pos.m_123342_() & 15, z = pos.m_123343_() & 15;
        for (Direction face : Direction.values()) {
            // The game's liquid renderer also skips faces against occluding blocks and uses the
            // fluid's height, textures, tint and light; here each drawn face is a full white unit
            // square.
            if (!level.m_6425_(pos.m_121945_(face)).m_76178_()) continue;
            float[] corners = CORNERS.get(face);
            for (int i = 0; i < 4; i++) {
                consumer.m_5483_(x + corners[i * 3], y + corners[i * 3 + 1], z + corners[i * 3 + 2])
                        .m_6122_(255, 255, 255, 255).m_7421_(UVS[i * 2], UVS[i * 2 + 1]).m_85969_(15728880)
                        .m_5601_(face.m_122429_(), face.m_122430_(), face.m_122431_());
                consumer.m_5752_();
            }
        }
    }

    /** Forge's renderSingleBlock: the cube's 6 quads in solid, for blocks drawn by their block entity. */
    public void renderSingleBlock(BlockState state, PoseStack poses, MultiBufferSource buffers, int light, int overlay,
            ModelData data, @Nullable RenderType renderType) {
        // renderType and data are ignored and every quad goes to solid; the game draws in the
        // model's render types or the one passed in.
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110451_());
        for (Direction face : Direction.values()) consumer.m_85987_(poses.m_85850_(), FACES.get(face), 1F, 1F, 1F, light, overlay);
    }
}
