/*
 * Draws a translucent ghost copy of a structure, placed at an anchor position. set stores every
 * entry that passes the state check twice: once in a position-keyed map that PreviewWorld reads
 * for neighbour and fluid lookups, and once grouped into 16-block cells used for coarse culling.
 * Each frame at the after-particles stage, render keeps the cells that are near the camera and
 * inside the frustum, sorts them farthest first, and draws block models and fluids through ghost
 * vertex consumers until a configured block budget is reached. A state whose drawing throws is
 * skipped until the next clear, and the player is told once per failing state and once per preview
 * about the budget.
 */
package com.pellavik.client;

import com.pellavik.config.ModConfig;
import com.pellavik.data.StructureData;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pellavik", value = Dist.CLIENT)
public final class ClientPreviewHandler {
    private ClientPreviewHandler() {}
    /**
     * origin is a multiple of 16 in structure-relative coordinates, and blocks holds the entries
     * that fall inside that 16x16x16 cube.
     */
    private record Cell(BlockPos origin, List<StructureData.BlockEntry> blocks) {}
    private static final List<Cell> CELLS = new ArrayList<>();
    /**
     * Keys are structure-relative positions packed into longs; PreviewWorld turns world positions
     * back into these keys by subtracting anchor.
     */
    private static final Map<Long, BlockState> STATES = new HashMap<>();
    /**
     * Only clear empties this set, so a state whose drawing failed stays hidden for the rest of
     * the preview.
     */
    private static final Set<BlockState> FAILED_MODELS = new HashSet<>();
    /**
     * A single shared buffer source with a 262144-byte builder; render ends its batch once per
     * frame.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(1 << 18));
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static BlockPos anchor = BlockPos.f_121853_;
    private static String dimension = "";
    private static boolean active;
    private static boolean limitNotified;

    /**
     * Always clears first, so a disabled, null or empty structure leaves the preview inactive.
     * target becomes the anchor that is added to every relative position, and targetDimension must
     * match the level's dimension id string for render to draw anything.
     */
    public static void set(@Nullable StructureData structure, BlockPos target, String targetDimension, boolean enabled) {
        clear();
        if (!enabled || structure == null || structure.blocks().isEmpty()) return;
        Map<Long, Cell> cells = new HashMap<>();
        for (StructureData.BlockEntry entry : structure.blocks()) {
            if (entry.state().m_60795_()) continue;
            STATES.put(entry.pos().m_121878_(), entry.state());
            // Group blocks into 16x16x16 cells for culling
            BlockPos origin = new BlockPos(entry.pos().m_123341_() >> 4 << 4, entry.pos().m_123342_() >> 4 << 4,
                entry.pos().m_123343_() >> 4 << 4);
            cells.computeIfAbsent(origin.m_121878_(), key -> new Cell(origin, new ArrayList<>())).blocks().add(entry);
        }
        // Cell order here follows HashMap iteration; render re-sorts the visible cells every frame
        // anyway.
        CELLS.addAll(cells.values());
        anchor = target.m_7949_();
        dimension = targetDimension;
        active = true;
    }

    /**
     * Also calls GhostRenderTypes.clear and resets limitNotified, so the next preview can report
     * the budget again.
     */
    public static void clear() {
        active = false;
        CELLS.clear();
        STATES.clear();
        FAILED_MODELS.clear();
        GhostRenderTypes.clear();
        limitNotified = false;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws only at the after-particles stage, while a preview is active, when a level and
        // player exist, and when the level's dimension id equals the stored string.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !active || mc.f_91073_ == null || mc.f_91074_ == null
            || !mc.f_91073_.m_46472_().m_135782_().toString().equals(dimension)) return;
        Vec3 camera = event.getCamera().m_90583_();
        double distance = ModConfig.PREVIEW_DISTANCE.get();
        double maxDistanceSq = distance * distance;
        int budget = ModConfig.MAX_PREVIEW_BLOCKS.get();
        float alpha = ModConfig.GHOST_ALPHA.get().floatValue();
        PreviewWorld world = new PreviewWorld();
        PoseStack poses = event.getPoseStack();
        List<Cell> visible = new ArrayList<>();
        // Coarse pass: the cell's world-space cube is grown by the preview distance on every side,
        // so it is kept when the camera lies within that distance along each axis. This box test
        // is looser than the per-block sphere test below, and the cell must also touch the
        // frustum.
        for (Cell cell : CELLS) {
            BlockPos origin = anchor.m_121955_(cell.origin());
            AABB box = new AABB(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), origin.m_123341_() + 16, origin.m_123342_() + 16,
                origin.m_123343_() + 16);
            if (box.m_82400_(distance).m_82390_(camera) && event.getFrustum().m_113029_(box)) visible.add(cell);
        }
        // Farthest cells first
        visible.sort(Comparator.comparingDouble(c -> -camera.m_82557_(Vec3.m_82512_(anchor.m_121955_(c.origin())))));
        int rendered = 0;
        boolean limited = false;
        // The label lets the budget check leave both loops at once.
        render:
        for (Cell cell : visible) {
            for (StructureData.BlockEntry entry : cell.blocks()) {
                BlockPos pos = anchor.m_121955_(entry.pos());
                // Per-block culling compares the camera's squared distance to the block centre
                // with distance squared, then tests the block's unit box against the frustum.
                if (camera.m_82557_(Vec3.m_82512_(pos)) > maxDistanceSq) continue;
                if (!event.getFrustum().m_113029_(new AABB(pos))) continue;
                // The budget check runs after culling, so only drawable blocks count toward it.
                // With a budget of 1000, the 1001st drawable block stops the frame. Because cells
                // are sorted farthest first, the blocks that get dropped are the nearest ones.
                if (rendered >= budget) {
                    limited = true;
                    break render;
                }
                if (FAILED_MODELS.contains(entry.state())) continue;
                // The finally pops this pose, so the stack stays balanced even when drawing
                // throws.
                poses.m_85836_();
                try {
                    // Translating by position minus camera keeps vertex coordinates small and
                    // relative to the camera.
                    poses.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_, pos.m_123343_() - camera.f_82481_);
                    drawModel(mc, poses, entry.state(), pos, alpha, world);
                    if (!entry.state().m_60819_().m_76178_()) {
                        // The liquid renderer emits vertices relative to the section origin
                        poses.m_85849_();
                        poses.m_85836_();
                        poses.m_85837_((pos.m_123341_() & ~15) - camera.f_82479_, (pos.m_123342_() & ~15) - camera.f_82480_,
                            (pos.m_123343_() & ~15) - camera.f_82481_);
                        // Unlike the model path, this consumer is built with the current pose's
                        // two matrices.
                        mc.m_91289_().m_234363_(pos, world,
                            new GhostVertexConsumer(BUFFERS.m_6299_(GhostRenderTypes.FLUID), alpha, poses.m_85850_().m_252922_(),
                            poses.m_85850_().m_252943_()), entry.state(), entry.state().m_60819_());
                    }
                    rendered++;
                } catch (RuntimeException exception) {
                    FAILED_MODELS.add(entry.state());
                    mc.f_91074_.m_5661_(Component.m_237110_("message.pellavik.preview_model_failed",
                        entry.state().m_60734_().m_49954_()), false);
                } finally {
                    poses.m_85849_();
                }
            }
        }
        BUFFERS.m_109911_();
        // The budget may be hit on every frame, but limitNotified keeps the message to once per
        // set and clear cycle.
        if (limited && !limitNotified) {
            mc.f_91074_.m_5661_(Component.m_237110_("message.pellavik.preview_limited", budget), false);
            limitNotified = true;
        }
    }

    /**
     * Handles two render shapes and draws nothing for any other. For the model shape, each render
     * layer draws its face-culled quads and then its unculled quads.
     */
    private static void drawModel(Minecraft mc, PoseStack poses, BlockState state, BlockPos pos, float alpha,
            PreviewWorld world) {
        if (state.m_60799_() == RenderShape.MODEL) {
            BakedModel model = mc.m_91289_().m_110910_(state);
            VertexConsumer vertices = new GhostVertexConsumer(BUFFERS.m_6299_(GhostRenderTypes.MODEL), alpha);
            // The generator is reseeded with state.m_60726_(pos) before every getQuads call, so
            // random model variants pick the same quads each time.
            RANDOM.m_188584_(state.m_60726_(pos));
            for (RenderType layer : model.getRenderTypes(state, RANDOM, ModelData.EMPTY)) {
                for (Direction face : Direction.values()) {
                    // Neighbours come from PreviewWorld, so faces are culled only against other
                    // preview blocks; any position outside the structure reads as the default
                    // state of Blocks.f_50016_.
                    if (!Block.m_152444_(state, world, pos, face, pos.m_121945_(face))) continue;
                    RANDOM.m_188584_(state.m_60726_(pos));
                    drawQuads(mc, poses, vertices, state, pos,
                        model.getQuads(state, face, RANDOM, ModelData.EMPTY, layer));
                }
                RANDOM.m_188584_(state.m_60726_(pos));
                // A null direction fetches quads that are not tied to a face, and these are drawn
                // without a culling check.
                drawQuads(mc, poses, vertices, state, pos, model.getQuads(state, null, RANDOM, ModelData.EMPTY, layer));
            }
        } else if (state.m_60799_() == RenderShape.ENTITYBLOCK_ANIMATED) {
            // renderSingleBlock picks the buffer type itself. Each type is mapped through
            // GhostRenderTypes.special and wrapped with the ghost alpha.
            mc.m_91289_().renderSingleBlock(state, poses,
                buffer -> new GhostVertexConsumer(BUFFERS.m_6299_(GhostRenderTypes.special(buffer)), alpha),
                15728880, OverlayTexture.f_118083_, ModelData.EMPTY, null);
        }
    }

    /**
     * An untinted quad uses color -1, so each channel becomes 255/255 = 1. For a tinted colour
     * 0x80FF40 with shade 0.8, this gives red 0.40, green 0.80 and blue 0.20.
     */
    private static void drawQuads(Minecraft mc, PoseStack poses, VertexConsumer vertices, BlockState state,
            BlockPos pos, List<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            // The tint is resolved against the real client level, not against PreviewWorld.
            int color = quad.m_111304_() ? mc.m_91298_().m_92577_(state, mc.f_91073_, pos, quad.m_111305_()) : -1;
            float shade = quad.m_111307_() ? mc.f_91073_.m_7717_(quad.m_111306_(), true) : 1F;
            vertices.m_85987_(poses.m_85850_(), quad, (color >> 16 & 255) / 255F * shade, (color >> 8 & 255) / 255F * shade,
                (color & 255) / 255F * shade, 15728880, OverlayTexture.f_118083_);
        }
    }

    /**
     * Answers block and fluid lookups from STATES, relative to anchor, and returns no block
     * entities. All other queries are passed to the client level.
     */
    private static final class PreviewWorld implements BlockAndTintGetter {
        public float m_7717_(Direction direction, boolean shade) { return Minecraft.m_91087_().f_91073_.m_7717_(direction, shade); }
        public LevelLightEngine m_5518_() { return Minecraft.m_91087_().f_91073_.m_5518_(); }
        public int m_6171_(BlockPos pos, ColorResolver resolver) { return Minecraft.m_91087_().f_91073_.m_6171_(pos, resolver); }
        public @Nullable BlockEntity m_7702_(BlockPos pos) { return null; }
        /**
         * With anchor (100,64,0), world position (102,65,3) looks up relative key (2,1,3).
         */
        public BlockState m_8055_(BlockPos pos) { return STATES.getOrDefault(pos.m_121996_(anchor).m_121878_(), Blocks.f_50016_.m_49966_()); }
        public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
        public int m_141928_() { return Minecraft.m_91087_().f_91073_.m_141928_(); }
        public int m_141937_() { return Minecraft.m_91087_().f_91073_.m_141937_(); }
    }
}
