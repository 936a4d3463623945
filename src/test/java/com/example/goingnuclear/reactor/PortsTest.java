/*
 * Checks the reactor's fluid ports in the test world inherited from ReactorWorld. Each test steps
 * the world with run, pushes or pulls fluid through the port at a position of the layout r, and
 * reads the result from the controller's snapshot or from the blocks. The helpers fill and drain
 * always act with EXECUTE, so every call changes the tanks. Most tests clear the inherited pipes
 * flag and run two steps before touching a port, and the valve test also clears the turbine flag
 * while pressure builds.
 */
package com.example.goingnuclear.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.ReactorWorld;
import com.example.goingnuclear.example.ReactorExample;
import com.example.goingnuclear.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class PortsTest extends ReactorWorld {
    private static final IFluidHandler.FluidAction EXECUTE = IFluidHandler.FluidAction.EXECUTE;

    /**
     * Returns the amount the port accepted, which the tests compare with the amount offered.
     */
    private int fill(BlockPos port, Fluid fluid, int mB) {
        return ReactorExample.port(level, port).fill(new FluidStack(fluid, mB), EXECUTE);
    }

    private FluidStack drain(BlockPos port) {
        // Asking for Integer.MAX_VALUE empties whatever the port offers in a single call.
        return ReactorExample.port(level, port).drain(Integer.MAX_VALUE, EXECUTE);
    }

    @Test
    void coolantAndFuelGoInSteamAndSpentFuelComeOutAndFuelMixes() {
        pipes = false;
        run(2);
        // Plain water is accepted at the cold leg in full and shows up as coolant in the snapshot
        // two steps later.
        assertEquals(8000, fill(r.coldLeg(), Fluids.WATER, 8000));
        assertEquals(1000, fill(r.fuel(), ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000));
        run(2);
        assertEquals(8000, controller().snapshot().coolant());
        // The block at (1, 65, 1) turning to water is how the vessel shows its coolant in the
        // world.
        assertTrue(level.getBlockState(new BlockPos(1, 65, 1)).is(Blocks.WATER));
        // Insertion 0 is set so that the next forty steps make steam at the hot leg and burn the
        // fuel below the enrichment of 4 that fresh fuel is counted at.
        controller().setInsertion(0);
        run(40);
        FluidStack steam = drain(r.hotLeg());
        assertTrue(steam.getFluid() == ModFluids.STEAM.get() && steam.getAmount() > 0);
        assertTrue(drain(r.fuel()).getFluid() == ModFluids.SPENT_FUEL_SOLUTION.get());
        // The snapshot is taken after the spent fuel was drained, so depleted.fuel() is what the
        // refill mixes with.
        ReactorSnapshot depleted = controller().snapshot();
        assertTrue(depleted.enrichment() < 4f);
        fill(r.fuel(), ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000);
        // Volume-weighted mean: for example, 1000 mB left at 3.8 plus 1000 mB at 4 gives (3800 +
        // 4000) / 2000 = 3.9.
        float mixed = (depleted.enrichment() * depleted.fuel() + 4f * 1000) / (depleted.fuel() + 1000);
        assertEquals(mixed, controller().snapshot().enrichment(), 1e-4);
    }

    @Test
    void portsTakeOnlyTheirOwnFluidUpToRoomAndNothingOnceUnlinked() {
        pipes = false;
        run(2);
        // Each port refuses a fluid that is not its own, even while the vessel has room.
        assertEquals(0, fill(r.fuel(), Fluids.WATER, 1000));
        assertEquals(0, fill(r.coldLeg(), ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000));
        assertEquals(0, fill(r.hotLeg(), ModFluids.STEAM.get(), 1000));
        // Of 9000 mB offered only 8000 fit, and the next fill gets 0 because the cold leg is then
        // full.
        assertEquals(8000, fill(r.coldLeg(), ModFluids.PRIMARY_COOLANT_COLD.get(), 9000));
        assertEquals(0, fill(r.coldLeg(), ModFluids.PRIMARY_COOLANT_COLD.get(), 1000));
        // The cold leg is fill-only: draining it gives an empty stack.
        assertTrue(drain(r.coldLeg()).isEmpty());
        // Removing the block at (0, 64, 0) unlinks the ports, so after two steps even fluids they
        // took before are refused.
        level.setBlock(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        run(2);
        assertEquals(0, fill(r.fuel(), ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000));
        assertEquals(0, fill(r.coldLeg(), Fluids.WATER, 1000));
    }

    @Test
    void manualValveVentsSteamThroughTheReliefPort() {
        run(2);
        // The manual valve takes effect on the next step, not at once.
        controller().toggleManualValve();
        run(1);
        assertTrue(controller().isVenting());
        // The relief port is read from level.client, so this also shows the venting state reached
        // the client copy.
        assertTrue(((ReactorPortBlockEntity) level.client.getBlockEntity(r.relief())).isVenting());
        assertTrue(drain(r.relief()).getAmount() > 0);
        controller().toggleManualValve();
        run(1);
        assertFalse(controller().isVenting());
    }

    @Test
    void valveOpensAbove175BarAndClosesBelow150() {
        // Auto scram is off so pressure can climb past the opening point without a scram cutting
        // the climb short.
        Config.AUTO_SCRAM.set(false);
        run(2);
        controller().setInsertion(0);
        turbine = false;
        // runUntil reports whether the condition held within its limit of 900.
        assertTrue(runUntil(900, () -> controller().isVenting()));
        assertTrue(controller().snapshot().pressure() > 175);
        turbine = true;
        // The valve stays open between 150 and 175 bar, so it only closes once the scram and the
        // restored turbine pull pressure below 150.
        controller().remoteScram();
        assertTrue(runUntil(900, () -> !controller().isVenting()));
        assertTrue(controller().snapshot().pressure() < 150);
    }

    @Test
    void pumpStopsTheFlowAndFillVesselFillsIt() {
        pipes = false;
        run(2);
        // fillVessel tops the coolant up to 24000 within five steps, far above the 8000 a cold-leg
        // fill gives.
        controller().fillVessel();
        run(5);
        assertEquals(24000, controller().snapshot().coolant());
        assertTrue(controller().snapshot().flowRate() > 350);
        // With the pump toggled off the flow falls from above 350 to below 1 within five steps.
        controller().togglePump();
        run(5);
        assertTrue(controller().snapshot().flowRate() < 1);
    }
}
