// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: who is online, their login, logout and saved data.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final File folder;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    /** placeNewPlayer: loads the player's saved data, then its slots start going to its client */
    public void m_11261_(Connection connection, ServerPlayer player) {
        load(player);
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(server, connection, player);
        player.f_8906_ = listener;
        player.f_36095_.m_150399_((stack, slot) -> listener.m_9829_(new ClientboundContainerSetSlotPacket(slot, stack)));
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        player.f_36095_.m_38946_();
    }

    /** remove: Forge's logout event, then the player's data is saved */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.m_9230_();
    }

    /** saveAll */
    public void m_11302_() { players.forEach(this::save); }

    /**
     * Only inventory, selected slot, dimension, position and a creative flag are written. The game
     * saves the player's whole entity data, including health, experience and rotation, and keeps
     * the game mode under its own key.
     */
    private void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Inventory", player.m_150109_().m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", player.m_150109_().f_35977_);
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        var pos = player.m_20182_();
        tag.m_128365_("Pos", doubles(pos.f_82479_, pos.f_82480_, pos.f_82481_));
        tag.m_128379_("Creative", player.m_7500_());
        try {
            folder.mkdirs();
            NbtIo.m_128944_(tag, new File(folder, player.m_20148_() + ".dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save player data", e);
        }
    }

    private void load(ServerPlayer player) {
        File file = new File(folder, player.m_20148_() + ".dat");
        if (!file.isFile()) return;
        try {
            CompoundTag tag = NbtIo.m_128937_(file);
            player.m_150109_().m_36035_(tag.m_128437_("Inventory", 10));
            player.m_150109_().f_35977_ = tag.m_128451_("SelectedItemSlot");
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dimension"))));
            if (level != null) player.m_284127_(level);
            ListTag pos = tag.m_128437_("Pos", 6);
            player.m_6034_(number(pos, 0), number(pos, 1), number(pos, 2));
            player.setCreative(tag.m_128471_("Creative"));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read player data", e);
        }
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) list.add(net.minecraft.nbt.DoubleTag.valueOf(value));
        return list;
    }

    private static double number(ListTag list, int index) {
        return ((net.minecraft.nbt.DoubleTag) list.get(index)).getAsDouble();
    }
}
