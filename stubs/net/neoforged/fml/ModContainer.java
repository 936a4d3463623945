// Stand-in for FML's ModContainer: one loaded mod, its lang file and its config files.
package net.neoforged.fml;

import java.nio.file.Path;
import net.minecraft.locale.Language;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Path configDir;

    public ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
        Language.load(modId);
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.loadAndSave(configDir.resolve(modId + "-" + type.name().toLowerCase() + ".toml"));
    }
}
