// Stand-in for Minecraft's net.minecraft.world.Container: slots holding item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** isEmpty */
    boolean m_7983_();
    /** getContainerSize */
    int m_6643_();
    /** getItem */
    ItemStack m_8020_(int slot);
    /** setChanged */
    void m_6596_();
}
