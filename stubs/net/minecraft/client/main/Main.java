// Stand-in for Minecraft's net.minecraft.client.main.Main: the launcher. It loads the mod as FML would, starts an
// integrated server and a client in one process, and reads the player's input as typed commands, one per line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.hollingsworth.arsnouveau.api.registry.RitualRegistry;
import com.hollingsworth.arsnouveau.common.block.tile.SourceJarTile;
import com.hollingsworth.arsnouveau.setup.registry.BlockRegistry;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.RegisterEvent;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Runs the client and the integrated server on the calling thread and advances the world only when
 * a tick command or a pump asks, where Minecraft runs the integrated server on its own thread at
 * twenty ticks a second beside the client's render loop.
 */
public final class Main {
    private static final GameProfile PROFILE =
            new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private final Path dir;
    private final Minecraft minecraft = new Minecraft(System.out);
    private final List<Class<?>> modClasses = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer serverPlayer;

    private Main(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        int dirIndex = options.indexOf("--dir");
        // Reads only --dir, defaulting to run, where Minecraft's launcher takes --gameDir,
        // defaulting to the working directory, among many other options.
        Main game = new Main(Path.of(dirIndex >= 0 ? options.get(dirIndex + 1) : "run").toAbsolutePath());
        game.loadMods();
        if (options.contains("--gametest")) System.exit(game.runGameTests() ? 0 : 1);
        game.login();
        game.play(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    // ---- FML's part: find the mod, construct it, register, configure, subscribe, set up ----

    private void loadMods() throws Exception {
        // Does the mod loader's work itself: it takes only the first mod listed in the mods.toml
        // found on the class path and loads every class under that root, where Forge's loader
        // scans each mod file and constructs every mod it lists.
        FMLPaths.setGameDir(dir);
        Files.createDirectories(dir);
        // The game's bootstrap fills the vanilla registries; Ars Nouveau, loaded before this mod, adds its blocks.
        Blocks.bootstrap();
        BlockRegistry.bootstrap();
        Path root = Path.of(Main.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        Config toml = new TomlParser().parse(Files.readString(root.resolve("META-INF/mods.toml")));
        String modId = ((List<Config>) toml.get("mods")).get(0).get("modId");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                modClasses.add(Class.forName(name, false, Main.class.getClassLoader()));
            }
        }
        Class<?> modClass = modClasses.stream().filter(c -> c.isAnnotationPresent(Mod.class)
                && c.getAnnotation(Mod.class).value().equals(modId)).findFirst().orElseThrow();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        Language.load(modId);
        for (Registry<?> registry : BuiltInRegistries.ALL) context.getModEventBus().post(new RegisterEvent(registry));
        for (ModConfig config : context.configs()) config.load(FMLPaths.CONFIGDIR.get());
        List<String> subscribers = new ArrayList<>();
        for (Class<?> type : modClasses) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
            subscribers.add(type.getSimpleName());
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        context.getModEventBus().post(setup);
        setup.runEnqueuedWork();
        show("[forge] Loaded " + modId + " " + ((List<Config>) toml.get("mods")).get(0).get("version"));
        show("[forge] Items: " + BuiltInRegistries.f_257033_.m_6566_().stream().filter(id -> id.m_135827_().equals(modId)).toList());
        for (ResourceLocation id : BuiltInRegistries.f_279662_.m_6566_()) {
            CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(id);
            show("[forge] Creative tab " + id + " \"" + tab.m_40786_().m_6111_() + "\": " + names(tab.m_260957_()));
        }
        for (ModConfig config : context.configs()) show("[forge] Config " + config.getFileName() + " loaded");
        show("[forge] Event subscribers: " + subscribers);
        show("[forge] Network channels: " + NetworkRegistry.channels());
        show("[ars_nouveau] Rituals: " + RitualRegistry.ids());
    }

    private static String names(List<ItemStack> stacks) {
        return stacks.stream().map(stack -> stack.m_41786_().m_6111_()).toList().toString();
    }

    // ---- The integrated server and the client's connection to it ----

    private void login() {
        server = new MinecraftServer(dir.resolve("world").toFile());
        serverPlayer = new ServerPlayer(server, server.m_129783_(), PROFILE);
        serverPlayer.m_6034_(0.5, 64, 0.5);
        Connection client = new Connection(PacketFlow.CLIENTBOUND), host = new Connection(PacketFlow.SERVERBOUND);
        Connection.link(client, host);
        minecraft.setConnection(new ClientPacketListener(minecraft, client));
        server.m_6846_().m_11261_(host, serverPlayer);
        // Fails the login with an exception when channel versions differ, where Forge's handshake
        // refuses the connection and tells the player which channels differ.
        if (!NetworkRegistry.versionsMatch()) throw new IllegalStateException("Mod channel versions differ; cannot join");
        joinLevel();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        pump();
        show("[game] Joined the world in " + serverPlayer.m_9236_().m_46472_().m_135782_() + " at " + position(serverPlayer));
    }

    /** The client's level and player follow the server player's dimension, as the respawn packet makes them. */
    private void joinLevel() {
        minecraft.f_91073_ = new ClientLevel(serverPlayer.m_284548_());
        LocalPlayer player = new LocalPlayer(minecraft.f_91073_, PROFILE);
        if (minecraft.f_91074_ != null) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++)
                player.m_150109_().m_6836_(slot, minecraft.f_91074_.m_150109_().m_8020_(slot));
        }
        player.m_150109_().f_35977_ = serverPlayer.m_150109_().f_35977_;
        player.setCreative(serverPlayer.m_7500_());
        minecraft.f_91074_ = player;
        syncMovement();
    }

    private void syncMovement() {
        Vec3 pos = serverPlayer.m_20182_();
        minecraft.f_91074_.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        minecraft.f_91074_.m_146926_(serverPlayer.m_146909_());
        minecraft.f_91074_.m_146922_(serverPlayer.m_146908_());
        minecraft.f_91074_.m_20260_(serverPlayer.m_6144_());
    }

    private void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.m_91152_(null);
        pump();
        server.m_7041_();
        minecraft.setConnection(null);
        minecraft.f_91074_ = null;
        minecraft.f_91073_ = null;
        server = null;
        show("[game] Saved and left the world");
    }

    /** Runs what packets and other threads handed to either main thread until both are idle. */
    private void pump() {
        boolean ran = true;
        while (ran) ran = (server != null && server.m_18699_()) | minecraft.m_18699_();
    }

    private void tick() {
        pump();
        // A screen that pauses the game stops the integrated server, as in singleplayer.
        if (minecraft.f_91080_ == null || !minecraft.f_91080_.m_7043_()) server.m_5705_();
        pump();
        minecraft.m_91398_();
        minecraft.f_91066_.f_92095_.m_7249_(false);
        minecraft.f_91066_.f_92096_.m_7249_(false);
        pump();
    }

    // ---- The player's input ----

    private void play(BufferedReader input) throws IOException {
        show(">");
        for (String line; (line = input.readLine()) != null; show(">")) {
            String[] args = line.trim().split("\\s+");
            if (args[0].isEmpty()) continue;
            try {
                if (args[0].equals("quit")) break;
                if (server == null && !args[0].equals("login")) {
                    show("[game] Not in a world: type login or quit");
                    continue;
                }
                command(args, line.trim());
                pump();
            } catch (RuntimeException error) {
                show("[game] Cannot do that: " + error);
            }
        }
        if (server != null) logout();
    }

    private void command(String[] args, String line) {
        LocalPlayer player = minecraft.f_91074_;
        switch (args[0]) {
            case "give" -> give(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1);
            case "select" -> {
                player.m_150109_().f_35977_ = Integer.parseInt(args[1]);
                serverPlayer.m_150109_().f_35977_ = player.m_150109_().f_35977_;
            }
            case "sneak" -> {
                serverPlayer.m_20260_(args.length > 1 ? args[1].equals("on") : !serverPlayer.m_6144_());
                syncMovement();
                show("[game] Sneaking: " + serverPlayer.m_6144_());
            }
            case "tp" -> teleport(args);
            case "look" -> look(pos(args, 1));
            case "attack" -> attack();
            case "use" -> use();
            case "set" -> setBlock(pos(args, 1), args[4], args.length > 5 ? line.split("\\s+", 6)[5] : null);
            case "source" -> {
                ((SourceJarTile) server.m_129783_().m_7702_(pos(args, 1))).setSource(Integer.parseInt(args[4]));
                show("[game] Jar holds " + args[4] + " Source");
            }
            case "tick" -> {
                for (int i = args.length > 1 ? Integer.parseInt(args[1]) : 1; i > 0; i--) tick();
            }
            case "render" -> render();
            case "tooltip" -> {
                ItemStack held = player.m_21205_().m_41619_() ? player.m_21206_() : player.m_21205_();
                for (Component text : held.m_41651_(player, TooltipFlag.f_256752_)) show("[tooltip] " + text.m_6111_());
            }
            case "screen" -> screen();
            case "click" -> click(line.substring(line.indexOf(' ') + 1));
            case "type" -> {
                EditBox box = widgets(EditBox.class).get(0);
                box.m_94144_("");
                box.m_94164_(args.length > 1 ? line.substring(line.indexOf(' ') + 1) : "");
            }
            case "close" -> minecraft.f_91080_.m_7379_();
            case "gamemode" -> gameMode(args[1].equals("creative"));
            case "move" -> move(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            case "reload" -> {
                logout();
                login();
            }
            case "logout" -> logout();
            case "login" -> login();
            default -> show("[game] Commands: give <item> [count], select <slot>, sneak [on|off], tp <x> <y> <z> [dimension], "
                    + "look <x> <y> <z>, attack, use, set <x> <y> <z> <block> [chest name], source <x> <y> <z> <amount>, "
                    + "tick [n], render, tooltip, screen, click <button>, type <text>, close, gamemode <creative|survival>, "
                    + "move <slot> <slot>, reload, logout, login, quit");
        }
    }

    private void give(String id, int count) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
        if (item == null || item == Items.f_41852_) throw new IllegalArgumentException("Unknown item " + id);
        ItemStack stack = new ItemStack(item, count);
        if (!serverPlayer.m_150109_().m_36054_(stack)) {
            Vec3 at = serverPlayer.m_20182_();
            serverPlayer.m_9236_().m_7967_(new ItemEntity(serverPlayer.m_9236_(), at.f_82479_, at.f_82480_, at.f_82481_, stack));
        }
        serverPlayer.f_36096_.m_38946_();
        show("[game] Gave " + count + " [" + stack.m_41786_().m_6111_() + "] to Player");
    }

    private void teleport(String[] args) {
        if (args.length > 4) {
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(args[4])));
            if (level == null) throw new IllegalArgumentException("Unknown dimension " + args[4]);
            if (level != serverPlayer.m_9236_()) {
                serverPlayer.m_284127_(level);
                joinLevel();
            }
        }
        serverPlayer.m_6034_(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
        syncMovement();
        show("[game] Teleported to " + position(serverPlayer) + " in " + serverPlayer.m_9236_().m_46472_().m_135782_());
    }

    /** Turns the player's head to the block's centre, then shows what the crosshair targets. */
    private void look(BlockPos target) {
        Vec3 eye = serverPlayer.m_146892_(), centre = Vec3.m_82512_(target);
        double dx = centre.f_82479_ - eye.f_82479_, dy = centre.f_82480_ - eye.f_82480_, dz = centre.f_82481_ - eye.f_82481_;
        serverPlayer.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90F);
        serverPlayer.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        syncMovement();
        BlockHitResult hit = pick();
        show(hit.m_6662_() == HitResult.Type.BLOCK
                ? "[game] Looking at " + describe(hit.m_82425_()) + " at " + hit.m_82425_().m_123344_() + ", " + hit.m_82434_().m_122433_() + " face"
                : "[game] Looking at nothing in reach");
    }

    /** The crosshair's target: the client's ray trace within the player's block reach. */
    private BlockHitResult pick() {
        LocalPlayer player = minecraft.f_91074_;
        double reach = player.m_21133_(ForgeMod.BLOCK_REACH.get()) + (player.m_7500_() ? 0.5 : 0);
        Vec3 eye = player.m_146892_();
        return minecraft.f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20252_(1F).m_82490_(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    private String describe(BlockPos pos) {
        Level level = serverPlayer.m_9236_();
        var entity = level.m_7702_(pos);
        String name = entity instanceof ChestBlockEntity chest && chest.customName() != null ? " named " + chest.customName() : "";
        return level.m_8055_(pos) + name + (entity instanceof SourceJarTile jar ? " holding " + jar.getSource() + " Source" : "");
    }

    /** Left click: Forge's event on the client, then on the server; only creative players break blocks at once. */
    private void attack() {
        BlockHitResult hit = pick();
        minecraft.f_91066_.f_92096_.m_7249_(true);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.m_82425_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(minecraft.f_91074_, pos, hit.m_82434_(),
                PlayerInteractEvent.LeftClickBlock.Action.START))) return;
        // A survival player's left click never breaks the block here, where Minecraft keeps mining
        // over ticks and breaks the block once digging progress is complete.
        server.execute(() -> {
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(serverPlayer, pos, hit.m_82434_(),
                    PlayerInteractEvent.LeftClickBlock.Action.START)) || !serverPlayer.m_7500_()) return;
            Level level = serverPlayer.m_9236_();
            BlockState state = level.m_8055_(pos);
            if (!serverPlayer.m_21205_().m_41720_().m_6777_(state, level, pos, serverPlayer)) return;
            state.m_60734_().m_5707_(level, pos, state, serverPlayer);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        });
    }

    /** Right click, in vanilla's order: main hand, then off hand; each the block under the crosshair, then the item. */
    private void use() {
        BlockHitResult hit = pick();
        minecraft.f_91066_.f_92095_.m_7249_(true);
        for (InteractionHand hand : InteractionHand.values()) {
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                InteractionResult result = useOn(minecraft.f_91074_, hand, hit);
                server.execute(() -> useOn(serverPlayer, hand, hit));
                if (result.m_19077_() || result == InteractionResult.FAIL) return;
            }
            ItemStack stack = minecraft.f_91074_.m_21120_(hand);
            if (stack.m_41619_()) continue;
            InteractionResult result = stack.m_41720_().m_7203_(minecraft.f_91074_.m_9236_(), minecraft.f_91074_, hand).m_19089_();
            server.execute(() -> serverPlayer.m_21120_(hand).m_41720_().m_7203_(serverPlayer.m_9236_(), serverPlayer, hand));
            if (result.m_19077_()) return;
        }
    }

    private static InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) {
        var event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit.m_82434_());
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (player.m_6144_() && !(player.m_21205_().m_41619_() && player.m_21206_().m_41619_())) return InteractionResult.PASS;
        BlockState state = player.m_9236_().m_8055_(hit.m_82425_());
        // Stops after the block: when the block passes, the held item's own use on that block is
        // never tried, where Minecraft tries it next (that is how a held block gets placed) before
        // the plain item use.
        return state.m_60734_().m_6227_(state, player.m_9236_(), hit.m_82425_(), player, hand, hit);
    }

    private void setBlock(BlockPos pos, String text, String chestName) {
        ServerLevel level = serverPlayer.m_284548_();
        BlockState state = parseState(text);
        level.m_46597_(pos, state);
        if (chestName != null && level.m_7702_(pos) instanceof ChestBlockEntity chest)
            chest.setCustomName(StringTag.valueOf(chestName).toString());
        show("[game] Placed " + describe(pos) + " at " + pos.m_123344_());
    }

    /** "id" or "id[property=value,...]", as the setblock command reads a block state. */
    private static BlockState parseState(String text) {
        CompoundTag tag = new CompoundTag();
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        if (!BuiltInRegistries.f_256975_.m_7804_(new ResourceLocation(id))) throw new IllegalArgumentException("Unknown block " + id);
        tag.m_128359_("Name", new ResourceLocation(id).toString());
        if (bracket >= 0) {
            CompoundTag properties = new CompoundTag();
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(","))
                properties.m_128359_(pair.split("=")[0], pair.split("=")[1]);
            tag.m_128365_("Properties", properties);
        }
        return NbtUtils.readBlockState(tag);
    }

    private void render() {
        BufferUploader.reset();
        LocalPlayer player = minecraft.f_91074_;
        Vec3 eye = player.m_146892_(), look = player.m_20252_(1F);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(),
                new Camera(eye, look), new Frustum(eye, look)));
        if (BufferUploader.drawn().isEmpty()) show("[render] nothing drawn");
        BufferUploader.drawn().forEach((type, vertices) -> show("[render] " + type + ": " + vertices + " vertices"));
    }

    private void screen() {
        if (minecraft.f_91080_ == null) {
            show("[screen] none");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        minecraft.f_91080_.m_88315_(graphics, 0, 0, 0F);
        for (String text : graphics.lines()) show("[screen] " + text);
    }

    private void click(String label) {
        for (Button button : widgets(Button.class)) {
            if (button.m_6035_().m_6111_().equalsIgnoreCase(label) && button.f_93623_ && button.f_93624_) {
                button.m_5691_();
                return;
            }
        }
        show("[screen] No active button \"" + label + "\"");
    }

    private <T> List<T> widgets(Class<T> type) {
        if (minecraft.f_91080_ == null) return List.of();
        List<T> found = new ArrayList<>();
        for (GuiEventListener child : minecraft.f_91080_.m_6702_()) if (type.isInstance(child)) found.add(type.cast(child));
        return found;
    }

    private void gameMode(boolean creative) {
        serverPlayer.setCreative(creative);
        minecraft.f_91074_.setCreative(creative);
        serverPlayer.m_5661_(Component.m_237113_("Set own game mode to " + (creative ? "Creative" : "Survival") + " Mode"), false);
        if (!creative) return;
        for (ResourceLocation id : BuiltInRegistries.f_279662_.m_6566_()) {
            CreativeModeTab tab = BuiltInRegistries.f_279662_.m_7745_(id);
            show("[creative] " + tab.m_40786_().m_6111_() + ": " + names(tab.m_260957_()));
        }
    }

    /**
     * Moves a stack between inventory slots. A creative client decides its own slots and sends them
     * back in item packets; a survival move is done by the server, as a container click is.
     */
    private void move(int from, int to) {
        boolean creative = minecraft.f_91074_.m_7500_();
        var inventory = (creative ? minecraft.f_91074_ : serverPlayer).m_150109_();
        ItemStack moved = inventory.m_8020_(from);
        inventory.m_6836_(from, inventory.m_8020_(to));
        inventory.m_6836_(to, moved);
        if (!creative) {
            serverPlayer.f_36096_.m_38946_();
            return;
        }
        minecraft.m_91403_().m_104955_(new ServerboundSetCreativeModeSlotPacket(from, inventory.m_8020_(from)));
        minecraft.m_91403_().m_104955_(new ServerboundSetCreativeModeSlotPacket(to, inventory.m_8020_(to)));
    }

    // ---- GameTests: every @GameTest of each @GameTestHolder class, against the server level ----

    private boolean runGameTests() throws IOException {
        Path world = dir.resolve("gametest-world");
        if (Files.exists(world)) {
            try (Stream<Path> files = Files.walk(world)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        server = new MinecraftServer(world.toFile());
        int passed = 0, failed = 0, index = 0;
        for (Class<?> holder : modClasses) {
            if (!holder.isAnnotationPresent(GameTestHolder.class)) continue;
            for (Method method : holder.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(GameTest.class)) continue;
                String name = holder.getAnnotation(GameTestHolder.class).value() + ":" + method.getName();
                // Each test gets a spot 64 blocks further along x and runs once inside this call,
                // with only a pump after it, where Minecraft's test runner places the test's
                // structure and keeps the test running tick by tick until it succeeds or times
                // out.
                GameTestHelper helper = new GameTestHelper(server.m_129783_(), new BlockPos(64 * index++, 0, 0));
                String failure = null;
                try {
                    method.setAccessible(true);
                    method.invoke(null, helper);
                    if (!helper.succeeded()) failure = "the test did not succeed";
                } catch (InvocationTargetException error) {
                    failure = String.valueOf(error.getCause());
                } catch (ReflectiveOperationException error) {
                    failure = String.valueOf(error);
                }
                pump();
                if (failure == null) passed++; else failed++;
                show("[gametest] " + (failure == null ? "PASS " : "FAIL ") + name + (failure == null ? "" : ": " + failure));
            }
        }
        server.m_7041_();
        show("[gametest] " + passed + " passed, " + failed + " failed");
        return failed == 0 && passed > 0;
    }

    // ---- Small helpers ----

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static String position(Player player) {
        Vec3 pos = player.m_20182_();
        return String.format(java.util.Locale.ROOT, "%.1f, %.1f, %.1f", pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    private void show(String line) {
        minecraft.show(line);
    }
}
