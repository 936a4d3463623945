// Stand-in for NeoForge's FluidType: the physical properties of a fluid (none are modelled).
package net.neoforged.neoforge.fluids;

public class FluidType {
    public FluidType(Properties properties) {
    }

    public static final class Properties {
        public static Properties create() {
            return new Properties();
        }
    }
}
