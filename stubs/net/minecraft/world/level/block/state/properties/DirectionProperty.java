// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DirectionProperty: a facing property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Direction;

public final class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    private DirectionProperty(String name, List<Direction> values) {
        super(name);
        this.values = values;
    }

    /** create */
    public static DirectionProperty m_156949_(String name, Direction... values) {
        // Unlike the game, no check here rejects an empty or repeated value list.
        return new DirectionProperty(name, List.of(values));
    }

    @Override public Collection<Direction> m_6908_() { return values; }
    @Override public String m_6940_(Direction value) { return value.m_122433_(); }
}
