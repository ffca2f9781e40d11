// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a key the player holds down.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    /** isDown */
    public boolean m_90857_() { return down; }
    /** setDown */
    public void m_7249_(boolean down) { this.down = down; }
}
