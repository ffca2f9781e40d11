// Stand-in for Minecraft's net.minecraft.world.level.ItemLike: anything that names an item.
package net.minecraft.world.item;

public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
