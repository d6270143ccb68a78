// Stand-in for the host's API (Minecraft/NeoForge): the host's handle on one loaded mod.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();
    private final Map<ModConfig.Type, ModConfigSpec> configs = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() { return modId; }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
    }

    /** The configs registered, by kind. */
    public Map<ModConfig.Type, ModConfigSpec> getConfigs() { return configs; }

    /** The host's config loading: each registered spec reads and writes config/<modid>-<type>.toml under gameDir. */
    public void loadConfigs(Path gameDir) {
        configs.forEach((type, spec) -> spec.load(gameDir.resolve("config").resolve(modId + "-" + type.extension() + ".toml")));
    }
}
