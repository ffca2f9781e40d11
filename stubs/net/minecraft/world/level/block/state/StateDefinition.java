// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: a block's properties by name.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(Property<?>... properties) {
        // A repeated name overwrites the earlier one here, where the game's builder throws.
        for (Property<?> property : properties) this.properties.put(property.m_61708_(), property);
    }

    /** getProperty */
    @Nullable public Property<?> m_61081_(String name) { return properties.get(name); }
}
