// Stand-in for FML's ModConfig: the kinds of config file.
package net.neoforged.fml.config;

public final class ModConfig {
    /**
     * Only COMMON here; FML also has CLIENT and SERVER types.
     */
    public enum Type { COMMON }
}
