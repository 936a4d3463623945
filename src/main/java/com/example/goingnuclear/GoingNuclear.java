/*
 * Entry point of the mod: its constructor attaches each deferred registry and a capability
 * listener to the mod event bus, then registers the common config spec. The listener makes every
 * reactor port block entity answer the block fluid-handler capability with its own handler, which
 * is what a getCapability lookup on a port's position returns.
 */
package com.example.goingnuclear;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** The mod: registers its blocks, block entities, fluids and sounds, the ports' fluid handlers and the config. */
@Mod(GoingNuclear.MODID)
public class GoingNuclear {
    public static final String MODID = "goingnuclear";

    public GoingNuclear(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModFluids.FLUID_TYPES.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        // The side argument is ignored, so every face and a null side all get the same single
        // handler of that port.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, event -> event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK, ModBlockEntities.REACTOR_PORT.get(),
                (port, side) -> port.fluidHandler()));
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
