// Stand-in for FML's ModConfig: a mod's registered config spec and its file; the host loads and reloads it.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

public class ModConfig {
    public enum Type {
        LOCAL
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private @Nullable Path fullPath;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public @Nullable Path getFullPath() {
        return fullPath;
    }

    /**
     * Loads (or creates) configDir/fileName through the spec, a fresh start for every value, then
     * posts ModConfigEvent.Loading on the mod's bus.
     */
    public void load(Path configDir) {
        fullPath = configDir.resolve(fileName);
        spec.load(fullPath);
        container.getEventBus().post(new ModConfigEvent.Loading(this));
    }

    /**
     * Reads the file again after it changed on disk (worldRestart values keep what get() returned),
     * then posts ModConfigEvent.Reloading on the mod's bus.
     */
    public void reload() {
        if (fullPath == null) {
            throw new IllegalStateException("Config " + fileName + " was never loaded");
        }
        spec.reload();
        container.getEventBus().post(new ModConfigEvent.Reloading(this));
    }
}
