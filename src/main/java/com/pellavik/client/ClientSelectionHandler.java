/*
 * Outlines the two selection points stored on a held construction tablet, plus the box spanning
 * them. Each frame at the after-particles stage, render takes the tablet from the first held item,
 * or from the second if the first is not a tablet. It proceeds only when the level's dimension
 * matches the tablet's selection dimension. Each box is kept only if it is close enough and inside
 * the frustum. The kept boxes are drawn twice: first without a depth test at low alpha so they
 * show through blocks, then with a depth test at high alpha.
 */
package com.pellavik.client;

import com.pellavik.common.ConstructionTabletItem;
import com.pellavik.config.ModConfig;
import com.pellavik.data.ConstructionTabletData;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pellavik", value = Dist.CLIENT)
public final class ClientSelectionHandler {
    private ClientSelectionHandler() {}
    /**
     * One shared 8192-byte buffer; draw ends the batch for each render type.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(8192));

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Also returns when the f_92062_ options flag is set.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        ItemStack tablet = mc.f_91074_.m_21205_();
        if (!(tablet.m_41720_() instanceof ConstructionTabletItem)) tablet = mc.f_91074_.m_21206_();
        if (!(tablet.m_41720_() instanceof ConstructionTabletItem)
            || !mc.f_91073_.m_46472_().m_135782_().toString().equals(ConstructionTabletData.selectionDimension(tablet))) return;
        // true selects the first point and false the second; either may be null.
        BlockPos first = ConstructionTabletData.point(tablet, true), second = ConstructionTabletData.point(tablet, false);
        if (first == null && second == null) return;
        Vec3 camera = event.getCamera().m_90583_();
        double distance = ModConfig.PREVIEW_DISTANCE.get();
        double distanceSq = distance * distance;
        // Point boxes are grown by 0.01 so their outlines sit just outside the block faces. When
        // both points are the same block, the second box grows by 0.075 so both outlines stay
        // visible.
        AABB firstBox = visible(first == null ? null : new AABB(first).m_82400_(0.01), event, camera, distanceSq);
        AABB secondBox = visible(second == null ? null : new AABB(second).m_82400_(second.equals(first) ? 0.075 : 0.01),
            event, camera, distanceSq);
        // The region is built only when both points exist and differ. It spans min to max + 1 on
        // each axis so both blocks are fully covered: (5,64,2) and (3,70,2) give x 3..6, y 64..71
        // and z 2..3, then grown by 0.003.
        AABB region = first != null && second != null && !first.equals(second)
            ? visible(new AABB(Math.min(first.m_123341_(), second.m_123341_()), Math.min(first.m_123342_(), second.m_123342_()),
                Math.min(first.m_123343_(), second.m_123343_()), Math.max(first.m_123341_(), second.m_123341_()) + 1, Math.max(first.m_123342_(), second.m_123342_()) + 1,
                Math.max(first.m_123343_(), second.m_123343_()) + 1).m_82400_(0.003), event, camera, distanceSq) : null;
        if (firstBox == null && secondBox == null && region == null) return;
        // The depth-free pass at 0.2 shows hidden edges faintly. The depth-tested pass at 0.95
        // then redraws the unblocked edges brightly over it.
        draw(event.getPoseStack(), SelectionRenderTypes.HIDDEN, camera, firstBox, secondBox, region, 0.2F);
        draw(event.getPoseStack(), SelectionRenderTypes.VISIBLE, camera, firstBox, secondBox, region, 0.95F);
    }

    @Nullable
    private static AABB visible(@Nullable AABB box, RenderLevelStageEvent event, Vec3 camera, double distanceSq) {
        if (box == null) return null;
        // Distance from the camera to the nearest point of the box
        double dx = Math.max(box.f_82288_ - camera.f_82479_, Math.max(0, camera.f_82479_ - box.f_82291_));
        double dy = Math.max(box.f_82289_ - camera.f_82480_, Math.max(0, camera.f_82480_ - box.f_82292_));
        double dz = Math.max(box.f_82290_ - camera.f_82481_, Math.max(0, camera.f_82481_ - box.f_82293_));
        return dx * dx + dy * dy + dz * dz <= distanceSq && event.getFrustum().m_113029_(box) ? box : null;
    }

    private static void draw(PoseStack poses, RenderType type, Vec3 camera, @Nullable AABB first,
        @Nullable AABB second, @Nullable AABB region, float alpha) {
        // All boxes share one consumer, and m_109912_(type) ends that type's batch so each pass is
        // flushed before the next one starts.
        VertexConsumer lines = BUFFERS.m_6299_(type);
        if (region != null) lineBox(poses, lines, region, camera, 1F, .85F, .45F, alpha * .65F);
        if (first != null) lineBox(poses, lines, first, camera, .2F, .9F, 1F, alpha);
        if (second != null) lineBox(poses, lines, second, camera, 1F, .45F, .15F, alpha);
        BUFFERS.m_109912_(type);
    }

    private static void lineBox(PoseStack poses, VertexConsumer lines, AABB box, Vec3 camera,
        float red, float green, float blue, float alpha) {
        // The box is shifted by minus the camera position so its line vertices are
        // camera-relative.
        LevelRenderer.m_109646_(poses, lines, box.m_82386_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_), red, green, blue, alpha);
    }

    /**
     * Subclassing RenderType gives lines access to the protected factory and shard constants; this
     * class never calls its private constructor.
     */
    private static final class SelectionRenderTypes extends RenderType {
        private SelectionRenderTypes() {
            super("pellavik_selection", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 8192, false, false,
                () -> {}, () -> {});
        }
        private static final RenderType HIDDEN = lines("pellavik_selection_hidden", false);
        private static final RenderType VISIBLE = lines("pellavik_selection_visible", true);
        /**
         * Builds a line type with width 2, where depthTest chooses between two depth shards and
         * all other shards are shared.
         */
        private static RenderType lines(String name, boolean depthTest) {
            return m_173215_(name, DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 8192, false, false,
                RenderType.CompositeState.m_110628_().m_173292_(f_173095_)
                    .m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.of(2)))
                    .m_110685_(f_110139_).m_110661_(f_110110_)
                    .m_110663_(depthTest ? f_110113_ : f_110111_)
                    .m_110675_(f_110126_).m_110687_(f_110115_).m_110691_(false));
        }
    }
}
