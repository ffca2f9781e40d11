// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: ties a config spec to its mod's TOML file.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /** Stand-in loader: reads (or creates) the file, lets the spec correct it, then writes it back with comments. */
    public void load(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config folder " + configDir, e);
        }
        // Sync saves so ConfigValue.set has written the file when it returns; insertion order keeps define order.
        CommentedFileConfig config = CommentedFileConfig.builder(configDir.resolve(getFileName()))
                .sync().preserveInsertionOrder().onFileNotFound(FileNotFoundAction.CREATE_EMPTY).build();
        config.load();
        spec.setConfig(config);
        config.save();
    }

    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
