// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, run on the game's one main thread.
package net.minecraft.client;

import java.io.PrintStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements Executor {
    private static Minecraft instance;
    /** player */
    @Nullable public LocalPlayer f_91074_;
    /** level */
    @Nullable public ClientLevel f_91073_;
    /** screen */
    @Nullable public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    @Nullable private ClientPacketListener connection;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PrintStream out;

    /** What the game shows goes to this stream, one line at a time. */
    public Minecraft(PrintStream out) {
        this.out = out;
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** setScreen: the old screen is told it was removed, the new one is laid out */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 320, 240);
    }

    /** getConnection */
    @Nullable public ClientPacketListener m_91403_() { return connection; }
    public void setConnection(@Nullable ClientPacketListener connection) { this.connection = connection; }
    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    /** getBlockColors */
    public BlockColors m_91298_() { return blockColors; }

    /** Packets and other threads' results wait for the main thread. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** runAllTasks: returns whether anything ran */
    public boolean m_18699_() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }

    /** Prints a line of what the player sees. */
    public void show(String line) { out.println(line); }

    /** tick: Forge's client tick events around the player's tick */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) f_91074_.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
