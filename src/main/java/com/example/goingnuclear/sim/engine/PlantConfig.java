package com.example.goingnuclear.sim.engine;

/** Settings of one plant; the reactor sets several of them before every step. */
public class PlantConfig {
    /** Real seconds per game second of the slow processes: poisons, decay heat, boil-off. */
    public double timeCompression = 60;
    /** Rod travel, fraction of the stroke per game second. */
    public double rodSpeed = 0.015;
    /** Flow fraction below which the protection system trips a reactor at power. */
    public double tripLowFlow = 0.45;
    /** Seed of the measuring channels' noise. */
    public long seed;
    /** Worth of the whole regulating bank and of the whole shutdown bank, dollars. */
    public double regulatingRodWorth = 12;
    /**
     * regulatingRodWorth travels with saved plant state. Changing it here has no effect on a plant
     * that is loaded afterwards.
     */
    public double shutdownRodWorth = 8;
    /** Dollars per ppm of boron in the coolant. */
    public double boronWorthPerPpm = -0.0154;
    /** Core inlet temperature at rated power, K. */
    public double inletTemp = 565;
    /** Primary pressure at rated conditions, bar. */
    public double ratedPressure = 155;
    /** Bar the pressuriser gains per kelvin of coolant swell above rated. */
    public double swellBarPerKelvin = 0.8;
    /** Mean coolant temperature at rated power, K. */
    public double ratedCoolantTemp = 583;
    /** Hydrogen that oxidising all the cladding would give, kg. */
    public double zirconiumHydrogenKg = 400;

    public static PlantConfig standard() {
        return new PlantConfig();
    }
}
