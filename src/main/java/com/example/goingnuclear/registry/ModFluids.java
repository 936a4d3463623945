/*
 * Registers four fluids. Each name produces one fluid type, one source fluid under that name and
 * one flowing fluid under "flowing_" plus the name. The constants keep only the source holders;
 * the flowing holders are reachable only through the shared properties. Both FLUID_TYPES and
 * FLUIDS must be attached to the mod event bus before any of these entries exists.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.GoingNuclear;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The reactor's fluids: each a fluid type with a source and a flowing form, and no block or bucket. */
public final class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, GoingNuclear.MODID);
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(BuiltInRegistries.FLUID, GoingNuclear.MODID);

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> PRIMARY_COOLANT_COLD = fluid("primary_coolant_cold");
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> STEAM = fluid("steam");
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ENRICHED_URANYL_NITRATE = fluid("enriched_uranyl_nitrate");
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SPENT_FUEL_SOLUTION = fluid("spent_fuel_solution");

    private static DeferredHolder<Fluid, BaseFlowingFluid.Source> fluid(String name) {
        // Each fluid type is built with default FluidType properties.
        DeferredHolder<FluidType, FluidType> type = FLUID_TYPES.register(name, () -> new FluidType(FluidType.Properties.create()));
        // A one-element array is used because the lambdas can capture only effectively final
        // locals. The properties need both holders, and those exist only after the register calls
        // below.
        BaseFlowingFluid.Properties[] properties = new BaseFlowingFluid.Properties[1];
        DeferredHolder<Fluid, BaseFlowingFluid.Source> source = FLUIDS.register(name, () -> new BaseFlowingFluid.Source(properties[0]));
        DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing = FLUIDS.register("flowing_" + name,
                () -> new BaseFlowingFluid.Flowing(properties[0]));
        // This line fills the slot right after both register calls, long before the registry event
        // runs either supplier. Each supplier therefore reads a filled slot, and the source and
        // flowing fluid share one Properties object.
        properties[0] = new BaseFlowingFluid.Properties(type, source, flowing);
        return source;
    }
}
