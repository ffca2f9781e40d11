package com.pellavik.file;

import com.pellavik.data.SafeNbt;
import com.pellavik.data.StructureData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Prefab files in the game directory's "prefabs" folder: .nbt holds StructureData.toNbt() and
 * .litematic the Litematica container, both as gzip NBT. File work runs one task at a time off
 * the client thread.
 */
public final class PrefabFileManager {
    public enum Format { NBT, LITEMATIC }

    /** The same 96-character cap as names sent over the network. */
    private static final int MAX_NAME = 96;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "PellaVik prefab files");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicBoolean BUSY = new AtomicBoolean();

    private PrefabFileManager() {}

    public static Path folder() {
        return FMLPaths.GAMEDIR.get().resolve("prefabs");
    }

    /** Returns the file name that was written, which the "saved" status shows. */
    public static String save(String name, Format format, StructureData data) throws IOException {
        String file = plainName(name) + (format == Format.NBT ? ".nbt" : ".litematic");
        CompoundTag root = format == Format.NBT ? data.toNbt() : LitematicCodec.encode(data);
        byte[] bytes = SafeNbt.compress(root);
        Files.createDirectories(folder());
        Files.write(folder().resolve(file), bytes);
        return file;
    }

    /** The size is checked before reading, so an oversized file is never loaded into memory. */
    public static StructureData read(String name) throws IOException {
        String file = name;
        // The cap counts the name without its extension, which save() adds after its own check.
        plainName(file == null ? null : file.replaceFirst("\\.(nbt|litematic)$", ""));
        boolean litematic = file.endsWith(".litematic");
        if (!litematic && !file.endsWith(".nbt")) throw new Refusal("prefab_unsupported");
        Path path = folder().resolve(file);
        if (!Files.isRegularFile(path)) throw new Refusal("prefab_missing");
        if (Files.size(path) > SafeNbt.compressedLimit()) throw new Refusal("prefab_too_large");
        CompoundTag root = SafeNbt.decompress(Files.readAllBytes(path));
        return litematic ? LitematicCodec.decode(root) : StructureData.fromNbt(root);
    }

    /** The .nbt and .litematic files of the folder, sorted by name; none while it does not exist. */
    public static List<String> files() {
        if (!Files.isDirectory(folder())) return List.of();
        try (Stream<Path> paths = Files.list(folder())) {
            return paths.filter(Files::isRegularFile).map(path -> path.getFileName().toString())
                    .filter(file -> file.endsWith(".nbt") || file.endsWith(".litematic")).sorted().toList();
        } catch (IOException unreadable) {
            return List.of();
        }
    }

    /**
     * Starts nothing and returns false while a task still runs. The result or the error is handed
     * back on the client's main thread.
     */
    public static <T> boolean async(Callable<T> task, Consumer<T> onSuccess, Consumer<Throwable> onFailure) {
        if (!BUSY.compareAndSet(false, true)) return false;
        Minecraft client = Minecraft.m_91087_();
        WORKER.execute(() -> {
            try {
                T result = task.call();
                client.execute(() -> onSuccess.accept(result));
            } catch (Throwable error) {
                client.execute(() -> onFailure.accept(error));
            } finally {
                BUSY.set(false);
            }
        });
        return true;
    }

    /** A prefab_ code for this class's own refusals, which the lang file explains, else the error's message. */
    public static String safeError(Throwable error) {
        if (error instanceof Refusal refusal) return refusal.getMessage();
        return error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
    }

    /** Letters, digits, spaces, dots, dashes and underscores, not starting with a dot, so no path can be named. */
    private static String plainName(String name) {
        if (name == null || name.isBlank() || name.length() > MAX_NAME || !name.matches("[A-Za-z0-9_-][A-Za-z0-9 _.-]*"))
            throw new Refusal("prefab_invalid_name");
        return name;
    }

    private static final class Refusal extends IllegalArgumentException {
        Refusal(String code) {
            super(code);
        }
    }
}
