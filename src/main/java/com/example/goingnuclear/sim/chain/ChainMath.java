package com.example.goingnuclear.sim.chain;

/** How the steam chain behind the reactor takes its heat: pure functions of the reported heat sinks. */
public final class ChainMath {
    /** Below this fill a steam side takes steam freely; above it the steam backs up. */
    private static final double BACKUP_FILL = 0.95;
    private static final double BOILING_C = 100;

    /** Share (0..1) of the heat q that a chain taking steamPerSec / maxGen of full power takes; 1 with no heat. */
    public static double heatSink(double steamPerSec, double maxGen, double q) {
        if (q <= 0) {
            return 1;
        }
        // Example: 50 steam/s of a 100 maximum takes half of full power. With q = 0.5 that is all
        // of it (1); with q = 1 it is 0.5.
        return Math.max(0, Math.min(1, steamPerSec / maxGen / q));
    }

    /** Bar that a steam side filled to fill (0..1) adds to the primary pressure: none with room, maxBar full. */
    public static double backPressureBar(double fill, double maxBar) {
        // Example: fill 0.975 lies halfway from 0.95 to 1, so it adds half of maxBar.
        return maxBar * Math.max(0, Math.min(1, (fill - BACKUP_FILL) / (1 - BACKUP_FILL)));
    }

    /** How hard the hot leg boils: 0 or less at and below 100 C, 1 at the reference, more above it. */
    public static double temperatureFactor(double hotLegC, double referenceC) {
        // Example: 200 C against a 300 C reference gives 0.5.
        return (hotLegC - BOILING_C) / (referenceC - BOILING_C);
    }
}
