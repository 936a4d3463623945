package com.example.goingnuclear.sim.engine;

/**
 * What an operator works out at the Physics Desk: the regulating rod position that makes the core critical (-1
 * when none does), the shutdown margin with all rods in and the excess reactivity with all rods out (dollars), the
 * reactivity, stable period and doubling time now, decay heat from the operating history (fraction of rated
 * power), the xenon peak after a shutdown now (1 = equilibrium) and when it comes, the boron that would make
 * the present rods critical, the hours of operation, and xenon and decay heat hour by hour from now.
 */
public record PhysicsReadout(double criticalRod, double shutdownMargin, double excessReactivity, double reactivity,
        double periodSeconds, double doublingSeconds, double decayHeat, double xenonPeak, double xenonPeakHours,
        double criticalBoronPpm, double operatingHours, double[] xenonByHour, double[] decayHeatByHour) {
}
