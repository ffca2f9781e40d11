// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel: a block model's quads by face and render type.
package net.minecraft.client.resources.model;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** Forge: the render types this model draws in. */
    Iterable<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data);

    /** Forge: quads culled by side (null for unculled ones), limited to renderType unless it is null. */
    List<BakedQuad> getQuads(BlockState state, @Nullable Direction side, RandomSource random, ModelData data,
            @Nullable RenderType renderType);
}
