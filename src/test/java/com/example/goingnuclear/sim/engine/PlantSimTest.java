/*
 * Every plant test builds a PlantSim from PlantConfig.standard(), started at full power by
 * atPower, and advances it with run in quarter-second steps. Results are read from the snapshot or
 * the core. Several are checked against forecasts from ReactorPhysics: the stable period, the
 * xenon peak after a trip and the decay heat history.
 */
package com.example.goingnuclear.sim.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules the REALISTIC model rests on, on a plant that the tests drive directly. */
class PlantSimTest {
    private static PlantSim atPower() {
        PlantSim plant = new PlantSim(PlantConfig.standard());
        plant.startAtPower(1);
        return plant;
    }

    /**
     * The bound is compared as a double: run(plant, 20) makes 80 steps, and run(plant, 0.3) makes
     * 2 because i = 0 and 1 are below 1.2.
     */
    private static void run(PlantSim plant, double seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            plant.step(0.25);
        }
    }

    @Test
    void aLoadedPlantStepsOnExactlyAsTheSavedOne() {
        PlantSim saved = atPower();
        saved.setRodTargets(0.4, 0);
        run(saved, 20);
        PlantSim loaded = new PlantSim(PlantConfig.standard());
        // The copy is loaded after 20 seconds with rods partly in. Both then run 30 seconds, and
        // exact snapshot equality makes any state that save leaves out show up as drift.
        loaded.load(saved.save());
        run(saved, 30);
        run(loaded, 30);
        assertEquals(saved.snapshot(), loaded.snapshot());
    }

    @Test
    void periodFollowsTheInhourEquationAndOneDollarIsPromptCritical() {
        // No reactivity gives an infinite period, 0.1 about 100 within 20, negative reactivity a
        // negative period, and more reactivity a shorter one.
        assertEquals(Double.POSITIVE_INFINITY, CoreModel.stablePeriod(0));
        assertEquals(100, CoreModel.stablePeriod(0.1), 20);
        assertTrue(CoreModel.stablePeriod(-0.5) < -30);
        assertTrue(CoreModel.stablePeriod(0.5) < CoreModel.stablePeriod(0.3));
        assertTrue(CoreModel.stablePeriod(1) < 0.2);
        PlantSim plant = atPower();
        assertFalse(plant.snapshot().prompt());
        // Sets the boron to the ppm whose worth is 1.01, just past one dollar, which turns the
        // prompt flag on.
        plant.core.setBoronNow(1.01 / plant.cfg.boronWorthPerPpm);
        assertTrue(plant.snapshot().prompt());
    }

    @Test
    void twoOfFourChannelsTripAndWithProtectionOffOnlyAManualTripDoes() {
        // A single channel above 1.09 does not trip, two of the four do.
        assertFalse(PlantSim.twoOutOfFour(new double[] {1, 1, 1, 1.2}, 1.09));
        assertTrue(PlantSim.twoOutOfFour(new double[] {1, 1.2, 1, 1.2}, 1.09));
        PlantSim quiet = atPower();
        run(quiet, 60);
        assertFalse(quiet.snapshot().tripped());
        PlantSim tripped = atPower();
        tripped.setDriven(1, 1, 1, 190);
        run(tripped, 1);
        // Driving the plant to 190 sets exactly the pressure trip bit within one second.
        assertEquals(PlantSim.TRIP_PRESSURE, tripped.snapshot().tripMask());
        run(tripped, 5);
        assertTrue(tripped.core.power() < 0.1);
        PlantSim off = atPower();
        // With protection off the same drive never trips, yet a manual trip still does.
        off.setProtectionEnabled(false);
        off.setDriven(1, 1, 1, 190);
        run(off, 5);
        assertFalse(off.snapshot().tripped());
        off.manualTrip();
        assertTrue(off.snapshot().tripped());
    }

    @Test
    void xenonHoldsItsEquilibriumAtPowerAndPeaksHoursAfterAShutdownAsTheDeskForetells() {
        PlantSim plant = atPower();
        double equilibrium = plant.core.meanXenon();
        run(plant, 60);
        assertEquals(equilibrium, plant.core.meanXenon(), 0.01);
        // The forecast is taken before the trip, from the steady state at power.
        PhysicsReadout desk = ReactorPhysics.analyze(plant, plant.snapshot(), new ReactorPhysics.History());
        plant.manualTrip();
        double peak = 0;
        int peakHour = 0;
        // Twenty samples, each after run(plant, 60), and peakHour is the 1-based index of the
        // highest one.
        for (int hour = 1; hour <= 20; hour++) {
            run(plant, 60);
            if (plant.core.meanXenon() > peak) {
                peak = plant.core.meanXenon();
                peakHour = hour;
            }
        }
        assertTrue(peak > 1.5 * equilibrium);
        // The peak must land within 5 % of the forecast value and within one sample of its
        // forecast time.
        assertEquals(desk.xenonPeak(), peak, 0.05 * peak);
        assertEquals(desk.xenonPeakHours(), peakHour, 1);
    }

    @Test
    void decayHeatFallsAfterAShutdownAsTheHistoryForetells() {
        PlantSim plant = atPower();
        // At steady full power, decay heat is exactly 0.065.
        assertEquals(0.065, plant.core.decayHeat(), 1e-9);
        plant.manualTrip();
        run(plant, 60);
        ReactorPhysics.History history = new ReactorPhysics.History();
        // The history is fed a very long step at 1 and a 60 step at 0, to match the plant's time
        // at power and the minute after its trip.
        history.step(1e9, 1, 1);
        history.step(60, 0, 60);
        assertEquals(history.decayHeat(0), plant.core.decayHeat(), 0.005);
        assertTrue(plant.core.decayHeat() < 0.02);
    }

    @Test
    void lossOfHeatSinkHeatsTheCoolantUntilItBoilsOff() {
        PlantSim plant = atPower();
        plant.setProtectionEnabled(false);
        double outlet = plant.core.outletTemp();
        // With protection off and the second drive value at 0, within 30 seconds the outlet heats
        // by more than 10, power falls below 0.9 and boil-off starts.
        plant.setDriven(1, 0, 1, 155);
        run(plant, 30);
        assertTrue(plant.core.outletTemp() > outlet + 10);
        assertTrue(plant.core.power() < 0.9);
        assertTrue(plant.boilOffRate() > 0);
    }

    @Test
    void anUnprotectedRodWithdrawalAtPowerBringsDnbCladdingFailureAndHydrogen() {
        PlantSim plant = atPower();
        plant.setProtectionEnabled(false);
        // Both rod targets at 0 with protection off push the minimum DNBR below 1 within 30
        // seconds, with cladding damage above 0.1 and hydrogen made.
        plant.setRodTargets(0, 0);
        run(plant, 30);
        PlantSnapshot s = plant.snapshot();
        assertTrue(s.minDnbr() < 1);
        assertTrue(s.claddingDamage() > 0.1 && s.hydrogenKgTotal() > 0);
    }
}
