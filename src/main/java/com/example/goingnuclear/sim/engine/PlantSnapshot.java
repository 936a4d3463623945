package com.example.goingnuclear.sim.engine;

/**
 * The plant at one moment. Reactivities and worths in dollars, temperatures in kelvin, power and heat in
 * fractions of rated power, levels and voids in percent, pressure in bar.
 */
public record PlantSnapshot(double reactivityDollars, double periodSeconds, double rodReserveDollars, double xenonWorth,
        double boronPpm, double minDnbr, double voidPercent, double axialOffset, double thermalPower, double sgLevel,
        double steamFlow, double electricFraction, int tripMask, int alarms, int inesLevel, double hotLegK,
        double coldLegK, double rodRegulating, double rodShutdown, double feedbackDollars, double fuelDollars,
        double boronWorth, double samariumWorth, double maxFuelK, double maxCladK, double meltFraction,
        double hydrogenKgTotal, double containmentBar, boolean prompt, double power, double decayHeat,
        double meanFuelK, double claddingDamage, boolean tripped) {
}
