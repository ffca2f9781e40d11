// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: a titled list of items in creative mode.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
    private final Component title;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder builder) {
        title = builder.title;
        generator = builder.generator;
    }

    public static Builder builder() { return new Builder(); }

    /** getDisplayName */
    public Component m_40786_() { return title; }

    /** getDisplayItems: built each time the creative screen opens */
    public List<ItemStack> m_260957_() {
        List<ItemStack> items = new ArrayList<>();
        // A fresh list is built on each call with permissions off. The game's tab keeps the items
        // it built in buildContents and also passes feature flags and a registry lookup.
        generator.m_257865_(new ItemDisplayParameters(false), items::add);
        return items;
    }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        /** accept */
        void m_246342_(ItemStack stack);

        /** accept an item */
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }

    public static final class Builder {
        private Component title = Component.m_237113_("");
        private DisplayItemsGenerator generator = (parameters, output) -> {};

        /** title */
        public Builder m_257941_(Component title) { this.title = title; return this; }
        /** icon: icons are not drawn here */
        public Builder m_257737_(Supplier<ItemStack> icon) { return this; }
        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
