/*
 * Checks the blocks the controller drives: the fuel channel's FUELED and GLOW states, the
 * comparator signal, the water shown in the vessel, and what a reloaded controller keeps and what
 * removing it clears. Many assertions read level.client next to the server level to show each
 * state reaches the client copy. Tests step the world with run and set rods through setInsertion,
 * so states are checked only after enough steps for the controller to push them to the blocks.
 */
package com.example.goingnuclear.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.ReactorWorld;
import com.example.goingnuclear.example.ReactorExample;
import com.example.goingnuclear.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class ReactorBlocksTest extends ReactorWorld {
    /**
     * A fuel channel inside the core whose states the first test follows.
     */
    private final BlockPos channel = new BlockPos(2, 66, 2);

    @Test
    void channelsGlowWithTheFluxWhileFueledAndAreDarkWithoutFuelOrFlux() {
        pipes = false;
        run(2);
        // Coolant and withdrawn rods alone leave the channel unfueled: no fuel has been added yet.
        controller().fillVessel();
        controller().setInsertion(0);
        run(30);
        assertFalse(level.getBlockState(channel).getValue(FuelChannelBlock.FUELED));
        ReactorExample.port(level, r.fuel()).fill(new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 100),
                IFluidHandler.FluidAction.EXECUTE);
        // With fuel in, GLOW follows the flux: 1 at insertion 80 and 2 at insertion 0, where the
        // client block gives light 12.
        controller().setInsertion(80);
        run(30);
        assertEquals(1, level.getBlockState(channel).getValue(FuelChannelBlock.GLOW));
        controller().setInsertion(0);
        run(30);
        BlockState lit = level.getBlockState(channel);
        assertTrue(lit.getValue(FuelChannelBlock.FUELED));
        assertEquals(2, lit.getValue(FuelChannelBlock.GLOW));
        assertEquals(12, level.client.getBlockState(channel).getLightEmission());
        // A scram clears FUELED and the light within 30 steps even though the fuel stays in the
        // vessel.
        controller().remoteScram();
        run(30);
        assertFalse(level.getBlockState(channel).getValue(FuelChannelBlock.FUELED));
        assertEquals(0, level.getBlockState(channel).getLightEmission());
        controller().setInsertion(0);
        run(30);
        // With the structure broken at (0, 64, 0) the channel stays unfueled on both sides despite
        // the withdrawn rods.
        level.setBlock(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        run(3);
        assertFalse(level.getBlockState(channel).getValue(FuelChannelBlock.FUELED));
        assertFalse(level.client.getBlockState(channel).getValue(FuelChannelBlock.FUELED));
    }

    @Test
    void comparatorReadsTheTemperatureAndWaterShowsInTheVessel() {
        run(2);
        controller().setInsertion(0);
        run(60);
        // The block's analog output must equal the controller's own comparatorSignal, and be above
        // 0 once the core has run hot for 60 steps.
        int signal = level.getBlockState(r.controller()).getAnalogOutputSignal(level, r.controller());
        assertEquals(controller().comparatorSignal(), signal);
        assertTrue(signal > 0);
        assertTrue(level.getBlockState(new BlockPos(1, 65, 1)).is(Blocks.WATER));
        // Water also shows on the client at (3, 66, 3), not only on the server at (1, 65, 1).
        assertTrue(level.client.getBlockState(new BlockPos(3, 66, 3)).is(Blocks.WATER));
    }

    @Test
    void reloadedControllerKeepsItsStateTheClientFollowsAndRemovalCleansUp() {
        // REALISTIC physics and random incidents are needed for the relief valve burst the loop
        // waits for.
        Config.PHYSICS_MODE.set(Config.PhysicsMode.REALISTIC);
        Config.RANDOM_INCIDENTS.set(true);
        run(2);
        controller().startHot(1.0);
        assertTrue(runUntil(900, () -> {
            if (controller().isScrammed()) {
                // A scram would stop the heat-up, so the plant is restarted hot each time one
                // happens until the burst message appears.
                controller().startHot(1.0);
            }
            return messages().contains("relief valve bursts");
        }));
        ReactorControllerBlockEntity before = controller();
        // The reloaded controller must match the old one in plant snapshot and temperature, and
        // hold 240 in its steam tank.
        ReactorControllerBlockEntity reloaded = reload();
        assertEquals(before.plantSnapshot(), reloaded.plantSnapshot());
        assertEquals(before.snapshot().temperature(), reloaded.snapshot().temperature());
        assertEquals(240, reloaded.steam.getFluidAmount());
        run(10);
        // After ten steps the reloaded controller is back among the radiation sources and its flux
        // is above 0.9.
        assertTrue(Radiation.sources().contains(reloaded));
        assertTrue(reloaded.snapshot().flux() > 0.9);
        // The client-side record must be assembled and track the server temperature within 5.
        ReactorEffects.ClientReactor client = ReactorEffects.get(r.controller());
        assertTrue(client.assembled());
        assertEquals(reloaded.getTemperature(), client.temperature(), 5);
        // The manual valve reads open after the reload and closed ten steps later.
        assertTrue(reloaded.snapshot().manualValve());
        run(10);
        assertFalse(reloaded.snapshot().manualValve());
        // Removing the controller clears the client record, the radiation source and the vessel
        // water at once, without any step.
        level.setBlock(r.controller(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertNull(ReactorEffects.get(r.controller()));
        assertFalse(Radiation.sources().contains(reloaded));
        assertTrue(level.getBlockState(new BlockPos(1, 65, 1)).isAir());
    }
}
