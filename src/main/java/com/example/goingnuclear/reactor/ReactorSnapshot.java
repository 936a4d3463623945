package com.example.goingnuclear.reactor;

/**
 * Everything the controller shows of its reactor at one moment. {@code present} is false for a snapshot of no
 * reactor; {@code ext} holds the extended numbers of the plant simulation (all zero without one).
 */
public record ReactorSnapshot(boolean present, boolean assembled, ReactorState state, boolean scram, boolean venting,
        float temperature, float pressure, float power, float decayHeat, float xenon, float radiation,
        int insertion, int fuel, int fuelCapacity, int coolant, int coolantCapacity, int waste, int wasteCapacity,
        float kEff, float flux, float enrichment, float poison, float flowRate, float containmentPressure,
        float hydrogen, float fuelDamage, int channels, int rods, int graphite, boolean pumpOn, boolean manualValve,
        float[] ext) {
}
