// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the integrated server, run on the game's one main thread.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    /**
     * The main thread is whichever thread built the server, whereas the game's server runs on a
     * thread of its own.
     */
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public MinecraftServer(File worldFolder) {
        try {
            // Only two dimensions exist in this stub, whereas the game also loads the End.
            levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, new File(worldFolder, "overworld")));
            levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new File(worldFolder, "the_nether")));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load the world", e);
        }
        playerList = new PlayerList(this, new File(worldFolder, "playerdata"));
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getLevel */
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }
    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == thread; }

    /** Work from packets and other threads waits for the main thread. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** runAllTasks: returns whether anything ran */
    public boolean m_18699_() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }

    /** tickServer: Forge's tick events around the levels and players */
    public void m_5705_() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.m_8793_();
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) player.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** saveEverything */
    public void m_195514_() {
        try {
            for (ServerLevel level : levels.values()) level.m_8643_();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save the world", e);
        }
        playerList.m_11302_();
    }

    /** stopServer: saves, logs everyone out, then Forge's stopped event */
    public void m_7041_() {
        m_195514_();
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) playerList.m_11286_(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
