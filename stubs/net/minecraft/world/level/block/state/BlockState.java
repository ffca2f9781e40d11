// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Only Block makes states, and it keeps one instance per value combination. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.m_6908_().stream().filter(value::equals).findFirst().orElseThrow();
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        // A value outside the property's possible values is stored as given here, where the game
        // throws IllegalArgumentException.
        next.put(property, value);
        return block.state(next);
    }

    /** isAir */
    public boolean m_60795_() { return block.isAir(); }
    /** hasBlockEntity */
    public boolean m_155947_() { return block instanceof EntityBlock; }
    /** getFluidState */
    public FluidState m_60819_() { return block.isLiquid() ? FluidState.WATER : FluidState.EMPTY; }
    /** getRenderShape */
    public RenderShape m_60799_() { return block.m_7514_(this); }
    /** canBeReplaced */
    public boolean m_247087_() { return block.isReplaceable(); }
    /** getDestroySpeed */
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.destroySpeed(); }
    /** getSeed */
    public long m_60726_(BlockPos pos) { return pos.m_121878_() * 3129871L ^ 116129781L; }

    @Override
    public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(","));
        return BuiltInRegistries.f_256975_.m_7981_(block) + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.m_6940_(value);
    }
}
