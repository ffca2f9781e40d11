// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block type with its states and hooks.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    private final float destroySpeed;
    private final boolean replaceable;
    private final StateDefinition definition;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    /** The first value of each property makes the default state, unless a subclass sets another. */
    public Block(float destroySpeed, boolean replaceable, Property<?>... properties) {
        this.destroySpeed = destroySpeed;
        this.replaceable = replaceable;
        this.definition = new StateDefinition(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.m_6908_().iterator().next());
        this.defaultState = state(values);
    }

    /** Interns states so that equal states are the same object, as in the game. */
    public BlockState state(Map<Property<?>, Comparable<?>> values) {
        // States are made on first request and then reused, unlike the game, which builds every
        // combination of property values when the block is made.
        return states.computeIfAbsent(new LinkedHashMap<>(values), v -> new BlockState(this, v));
    }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }
    /** getStateDefinition */
    public StateDefinition m_49965_() { return definition; }
    /** getName */
    public MutableComponent m_49954_() {
        var id = BuiltInRegistries.f_256975_.m_7981_(this);
        return Component.m_237115_("block." + id.m_135827_() + "." + id.m_135815_());
    }

    public boolean isAir() { return false; }
    public boolean isLiquid() { return false; }
    public boolean isReplaceable() { return replaceable; }
    public float destroySpeed() { return destroySpeed; }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** use */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** neighborChanged */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {}

    /** playerWillDestroy */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /** shouldRenderFace: a face is hidden only behind a full model block. */
    public static boolean m_152444_(BlockState state, BlockGetter level, BlockPos pos, Direction face, BlockPos neighborPos) {
        BlockState neighbor = level.m_8055_(neighborPos);
        return neighbor.m_60795_() || neighbor.m_60799_() != RenderShape.MODEL;
    }
}
