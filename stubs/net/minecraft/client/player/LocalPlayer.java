// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** displayClientMessage: chat lines and the action bar are what the player reads */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().show((actionBar ? "[actionbar] " : "[chat] ") + message.m_6111_());
    }

    /** tick */
    public void m_8119_() { m_150109_().m_36068_(); }
}
