/*
 * Drives the example reactor into its failure cases: a pressure rupture without a relief port,
 * meltdown, a scram held hot with meltdowns off, corium setting to obsidian, a hydrogen explosion
 * and random incidents. Each test starts from ReactorWorld's defaults, switches Config flags, then
 * ticks the level and reads the outcome from chat messages, block states, the controller's
 * snapshot and area effect clouds near the reactor.
 */
package com.example.goingnuclear.hazard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.ReactorWorld;
import com.example.goingnuclear.example.ReactorExample;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorState;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class AccidentsTest extends ReactorWorld {
    /**
     * Tests put stone here, just outside the reactor box; it turning to air shows damage beyond
     * the casing.
     */
    private final BlockPos outside = new BlockPos(2, 66, -2);

    private boolean spilled() {
        // Any AreaEffectCloud within 10 blocks of the controller's block counts as a spill.
        return !level.getEntitiesOfClass(AreaEffectCloud.class, new AABB(r.controller()).inflate(10)).isEmpty();
    }

    /** With the water gone the SIMPLE core runs hot and half empty: hydrogen, fuel damage, meltdown. */
    private void dryOut() {
        // Auto scram goes off first, so the dry core keeps running instead of being tripped.
        Config.AUTO_SCRAM.set(false);
        water = false;
        // Two seconds let the reactor assemble with the water supply already cut, before the
        // vessel is filled and the insertion set to 0.
        run(2);
        controller().fillVessel();
        controller().setInsertion(0);
    }

    @Test
    void withoutAReliefPortTheValveStaysShutAndAt195BarThePrimaryCircuitRuptures() {
        // Wrenching the relief position takes the port away, which the goggles then report as "No
        // relief port".
        ReactorExample.wrench(level, r.relief());
        level.setBlock(outside, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Config.AUTO_SCRAM.set(false);
        run(2);
        assertTrue(goggles().contains("No relief port"), goggles());
        controller().toggleManualValve();
        controller().setInsertion(0);
        run(60);
        // After a minute at power the pipes stop, and the coolant read next is the baseline for
        // the check that less than a fifth of it remains.
        pipes = false;
        int coolant = controller().snapshot().coolant();
        assertTrue(runUntil(900, () -> controller().snapshot().pressure() > 190));
        assertFalse(controller().isVenting());
        assertTrue(runUntil(60, () -> messages().contains("The primary circuit ruptured!")));
        assertTrue(controller().snapshot().coolant() < coolant * 0.2);
        assertTrue(level.getBlockState(outside).isAir());
        // The stone outside is gone, but the casing beside the controller must still stand.
        assertTrue(level.getBlockState(r.controller().offset(1, 0, 0)).is(ModBlocks.REACTOR_CASING.get()));
        assertTrue(spilled());
        // After a reload and a refilled vessel the rupture must come again, yet this time the
        // stone at outside has to survive.
        reload();
        player.messages.clear();
        controller().fillVessel();
        level.setBlock(outside, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(runUntil(60, () -> messages().contains("The primary circuit ruptured!")));
        assertTrue(level.getBlockState(outside).is(Blocks.STONE));
    }

    @Test
    void meltdownExplodesLeavesCoriumAndReadsMeltdownFor600Ticks() {
        level.setBlock(outside, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Config.ACCIDENTS_ENABLED.set(false);
        dryOut();
        ReactorControllerBlockEntity c = controller();
        // runUntil polls every 0.05 s, for up to 900 game seconds.
        assertTrue(runUntil(900, () -> c.getState() == ReactorState.MELTDOWN));
        assertTrue(messages().contains("MELTDOWN!"));
        assertTrue(level.getBlockState(new BlockPos(2, 65, 2)).is(ModBlocks.CORIUM.get()));
        assertTrue(level.getBlockState(outside).isAir());
        assertTrue(spilled());
        // 28 s is 560 ticks and 31 s is 620, so these two checks bracket the 600 ticks in the
        // test's name; in between the reactor also reads unassembled.
        run(28);
        assertEquals(ReactorState.MELTDOWN, c.getState());
        assertFalse(c.isAssembled());
        run(3);
        assertEquals(ReactorState.COLD, c.getState());
    }

    @Test
    void withMeltdownsOffTheCoreIsScrammedAndHeldHot() {
        Config.MELTDOWN_ENABLED.set(false);
        Config.ACCIDENTS_ENABLED.set(false);
        dryOut();
        assertTrue(runUntil(900, () -> controller().isScrammed()));
        // With meltdowns off the temperature must sit at 1400 within 1 after the scram, and the
        // reactor stays assembled.
        assertEquals(1400, controller().getTemperature(), 1);
        assertTrue(controller().isAssembled());
    }

    @Test
    void coriumAgesAndSets() {
        BlockPos pos = new BlockPos(20, 64, 20);
        level.setBlock(pos, ModBlocks.CORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
        // Corium placed away from the reactor must turn into obsidian within 1800 game seconds.
        assertTrue(runUntil(1800, () -> level.getBlockState(pos).is(Blocks.OBSIDIAN)));
    }

    @Test
    void hydrogenFromAHotHalfEmptyCoreExplodesAndBlowsTheLidOff() {
        dryOut();
        assertTrue(runUntil(900, () -> messages().contains("Hydrogen explosion!")));
        // Air at 1, 68, 1 on the roof layer and at the drive's position shows the lid was blown
        // off.
        assertTrue(level.getBlockState(new BlockPos(1, 68, 1)).isAir());
        assertTrue(level.getBlockState(r.drive()).isAir());
    }

    @Test
    void withAccidentsOffHydrogenNeverExplodes() {
        Config.ACCIDENTS_ENABLED.set(false);
        dryOut();
        // Hydrogen is let build past 60 and five more seconds run, yet no hydrogen message may
        // appear and the drive must still stand.
        assertTrue(runUntil(900, () -> controller().snapshot().hydrogen() > 60));
        run(5);
        assertFalse(messages().contains("Hydrogen"));
        assertTrue(level.getBlockState(r.drive()).is(ModBlocks.CONTROL_ROD_DRIVE.get()));
    }

    @Test
    void randomIncidentsHappenToARunningReactor() {
        // Incidents are random, so the test waits up to 1800 s for any one of three messages; (?s)
        // lets .* cross the newlines that messages() joins with.
        Config.RANDOM_INCIDENTS.set(true);
        run(2);
        controller().setInsertion(50);
        assertTrue(runUntil(1800, () -> messages().matches("(?s).*(Coolant disturbance|Spurious trip|relief valve bursts).*")));
    }
}
