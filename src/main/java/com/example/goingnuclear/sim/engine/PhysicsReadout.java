package com.example.goingnuclear.sim.engine;

/**
 * What an operator works out at the Physics Desk, in dollars, seconds, hours and fractions of rated power; the
 * critical rod position is -1 when no position is critical, xenon 1 is equilibrium at rated power.
 */
public record PhysicsReadout(double criticalRod, double shutdownMargin, double excessReactivity, double reactivity,
        double periodSeconds, double doublingSeconds, double decayHeat, double xenonPeak, double xenonPeakHours,
        double criticalBoronPpm, double operatingHours, double[] xenonByHour, double[] decayHeatByHour) {
}
