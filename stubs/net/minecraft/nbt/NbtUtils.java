// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: block states as {Name, Properties} tags.
package net.minecraft.nbt;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    /** writeBlockState */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        if (!state.m_61148_().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet())
                properties.m_128359_(e.getKey().m_61708_(), name(e.getKey(), e.getValue()));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /** readBlockState: unknown blocks read as air and unknown values keep the default, as the game does */
    public static BlockState readBlockState(CompoundTag tag) {
        // Takes no block lookup, while the game's version resolves names through a HolderGetter
        // that its caller passes in.
        Block block = BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("Name")));
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (String key : properties.m_128431_()) {
            Property<?> property = block.m_49965_().m_61081_(key);
            if (property != null) state = with(state, property, properties.m_128461_(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        // A value that cannot be parsed is skipped without a log entry, while the game logs a
        // warning.
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property property, Comparable value) {
        return property.m_6940_(value);
    }
}
