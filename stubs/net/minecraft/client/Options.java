// Stand-in for Minecraft's net.minecraft.client.Options: the client's settings and key bindings.
package net.minecraft.client;

public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
    /** keyUse */
    public final KeyMapping f_92095_ = new KeyMapping();
    /** keyAttack */
    public final KeyMapping f_92096_ = new KeyMapping();
}
