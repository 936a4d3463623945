/*
 * Runs the SIMPLE, REALISTIC and legacy models through the controller while the level ticks,
 * checking flux against rod insertion, steam and the settled temperature and pressure, the
 * protection scram, a realistic cold start and scram, startHot, and how the snapshot's ext array
 * lines up with the PlantSnapshot.
 */
package com.example.goingnuclear.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.ReactorWorld;
import com.example.goingnuclear.sim.engine.PlantSnapshot;

import org.junit.jupiter.api.Test;

/** The three models, run through the controller as the level ticks it. */
class ModelsTest extends ReactorWorld {
    private ReactorSnapshot s() {
        return controller().snapshot();
    }

    @Test
    void simplePowerFollowsTheRodsAndTheHeatSettlesAsSteam() {
        run(2);
        controller().setInsertion(50);
        run(120);
        // At insertion 50 the flux must settle at 0.5 within 0.05, and at insertion 0 at 1 within
        // 0.1.
        assertEquals(0.5, s().flux(), 0.05);
        float halfSteam = controller().steamRate();
        controller().setInsertion(0);
        run(120);
        assertEquals(1, s().flux(), 0.1);
        // Going from half flux to full must raise the steam rate by more than 1.5 times.
        assertTrue(controller().steamRate() > 1.5 * halfSteam);
        run(600);
        float settled = s().temperature();
        run(60);
        // After 600 more seconds the temperature may move less than 10 over another minute, and
        // must lie between 400 and 680 with pressure under 175.
        assertEquals(settled, s().temperature(), 10);
        assertTrue(settled > 400 && settled < 680 && s().pressure() < 175);
    }

    @Test
    void simpleSteamThatCannotLeaveRaisesPressureUntilTheProtectionScrams() {
        run(2);
        controller().setInsertion(0);
        run(60);
        // Without the turbine the steam can't leave, so the scram must come with pressure over 185
        // and an Automatic SCRAM message.
        turbine = false;
        assertTrue(runUntil(900, () -> controller().isScrammed()));
        assertTrue(s().pressure() > 185);
        assertTrue(messages().contains("Automatic SCRAM"));
    }

    @Test
    void realisticColdStartReachesFullPowerUnderTheRodStopAndAScramLeavesDecayHeatAndXenon() {
        Config.PHYSICS_MODE.set(Config.PhysicsMode.REALISTIC);
        run(2);
        controller().setInsertion(0);
        run(60);
        PlantSnapshot p = controller().plantSnapshot();
        // After a minute the shutdown rod must read below 0.5 and the regulating rod exactly 1.
        assertTrue(p.rodShutdown() < 0.5 && p.rodRegulating() == 1);
        assertTrue(runUntil(1200, () -> s().flux() >= 0.9));
        assertTrue(messages().contains("Rod stop"));
        run(180);
        assertFalse(controller().isScrammed());
        // Three minutes after reaching 0.9 and a Rod stop message, flux must hold at 0.95 within
        // 0.05, unscrammed, under 680 and at 155 bar within 5.
        assertEquals(0.95, s().flux(), 0.05);
        assertTrue(s().temperature() < 680);
        assertEquals(155, s().pressure(), 5);
        double xenon = controller().plantSnapshot().xenonWorth();
        controller().remoteScram();
        run(20);
        // 20 s after the scram the flux is below a third of the decay heat, and 300 s later xenon
        // worth must have dropped by more than 0.5.
        assertTrue(s().flux() < s().decayHeat() / 3);
        run(300);
        assertTrue(controller().plantSnapshot().xenonWorth() < xenon - 0.5);
    }

    @Test
    void startHotHoldsFullPowerAndTheSnapshotCarriesThePlantAndTheReadout() {
        Config.PHYSICS_MODE.set(Config.PhysicsMode.REALISTIC);
        run(2);
        controller().startHot(1.0);
        for (int i = 0; i < 30; i++) {
            run(10);
            assertEquals(1, s().flux(), 0.1);
        }
        // ext is a flat float array: index 0 matches reactivityDollars, 15 the hot leg in Celsius
        // (kelvin minus 273.15), 12 reads 0, 28 to 35 sum to 8, 48 tracks 18 within 0.05, and 49
        // exceeds 5.
        float[] e = s().ext();
        PlantSnapshot p = controller().plantSnapshot();
        assertEquals(p.reactivityDollars(), e[0], 1e-3);
        assertEquals(p.hotLegK() - 273.15, e[15], 0.5);
        assertEquals(0, e[12]);
        assertEquals(8, e[28] + e[29] + e[30] + e[31] + e[32] + e[33] + e[34] + e[35], 1e-3);
        assertEquals(e[18], e[48], 0.05);
        assertTrue(e[49] > 5);
        // Each element from 133 to 143 must be strictly smaller than the one before it.
        for (int i = 134; i <= 143; i++) {
            assertTrue(e[i] < e[i - 1]);
        }
    }

    @Test
    void legacyModelGoesPromptCriticalOnFreshFuelAndScramsWhenItOverheats() {
        Config.PHYSICS_MODE.set(Config.PhysicsMode.REALISTIC);
        // With USE_NEW_MODEL off, three seconds at insertion 0 must give kEff over 1 and a PROMPT
        // CRITICAL message.
        Config.USE_NEW_MODEL.set(false);
        run(2);
        controller().setInsertion(0);
        run(3);
        assertTrue(s().kEff() > 1);
        assertTrue(messages().contains("PROMPT CRITICAL"));
        // After togglePump a scram must follow within 120 s, with the temperature above 1000.
        controller().togglePump();
        assertTrue(runUntil(120, () -> controller().isScrammed()));
        assertTrue(s().temperature() > 1000);
    }
}
