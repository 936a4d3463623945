// Stand-in for NeoForge's BaseFlowingFluid: a fluid with a type, a source and a flowing form (flowing in the
// world is not modelled).
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends Fluid {
    /**
     * Ignores properties; NeoForge keeps type, source and flowing fluid.
     */
    protected BaseFlowingFluid(Properties properties) {
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }
    }

    public static class Properties {
        public Properties(Supplier<? extends FluidType> type, Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing) {
        }
    }
}
