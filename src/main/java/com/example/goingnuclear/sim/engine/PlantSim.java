package com.example.goingnuclear.sim.engine;

import java.util.function.DoubleUnaryOperator;
import java.util.stream.DoubleStream;

/**
 * A pressurised water reactor plant: the core, the primary loop that the reactor block drives, the damage an
 * overheated core takes and the protection system, which trips on two out of four noisy channels.
 */
public class PlantSim {
    /** DRIVEN: the flow, heat sink, water level and pressure come from outside through setDriven. */
    public enum Mode { DRIVEN }

    static final int TRIP_POWER = 1;
    static final int TRIP_PRESSURE = 2;
    static final int TRIP_FLOW = 4;
    static final int TRIP_DNBR = 8;
    static final int TRIP_FUEL_TEMP = 16;
    static final int TRIP_MANUAL = 32;
    private static final double HIGH_POWER = 1.09;
    private static final double HIGH_PRESSURE = 182;
    private static final double LOW_DNBR = 1.3;
    private static final double HIGH_FUEL_K = 1500;
    /** Low flow trips only above this power. */
    private static final double LOW_FLOW_PERMISSIVE = 0.1;
    /** Noise of each measuring channel, share of the value. */
    private static final double CHANNEL_NOISE = 0.01;
    /** Share of the vessel that one rated-power second (real) of boiling turns to steam. */
    private static final double BOIL_OFF_PER_HEAT = 0.006;

    public final PlantConfig cfg;
    public final CoreModel core;
    private Mode mode = Mode.DRIVEN;
    private double flow = 1;
    private double sink = 1;
    private double fill = 1;
    private double pressure = 1;
    private boolean protection = true;
    private boolean tripped;
    private int tripMask;
    private double boilOff;
    private double boiledTotal;
    private double claddingDamage;
    private double melt;
    private double hydrogenKg;
    private double samples;

    public PlantSim(PlantConfig cfg) {
        this.cfg = cfg;
        this.core = new CoreModel(cfg);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Pump flow and heat sink (fractions of rated), vessel water (fraction of full) and primary pressure (bar). */
    public void setDriven(double flowFraction, double heatSinkFraction, double vesselFill, double pressureBar) {
        flow = flowFraction;
        sink = heatSinkFraction;
        fill = vesselFill;
        pressure = pressureBar;
    }

    /** Where the regulating and shutdown banks travel to (0 out, 1 in), at the rod speed. */
    public void setRodTargets(double regulating, double shutdown) {
        core.setRodTargets(regulating, shutdown);
    }

    public void manualTrip() {
        trip(TRIP_MANUAL);
    }

    /**
     * Clearing the scram lets the rods travel back to their targets at the normal rod speed.
     */
    public void resetTrip() {
        tripped = false;
        tripMask = 0;
        core.setScram(false);
    }

    public void setProtectionEnabled(boolean enabled) {
        protection = enabled;
    }

    public void step(double dt) {
        double saturation = saturationK(pressure);
        // Sub-steps short enough for a prompt supercritical core.
        double prompt = Math.max(0, core.reactivity() - 0.9) * CoreModel.BETA / CoreModel.GENERATION_TIME;
        // Keeps each sub-step within 0.3 of that exponent, with at least 10 sub-steps and at most
        // 20010. Example: 195/s over 0.05 s gives 33 extra, 43 in all. Reactivity is read once,
        // before the sub-steps.
        int steps = 10 + (int) Math.min(20000, Math.ceil(dt * prompt / 0.3));
        double boiled = 0;
        for (int i = 0; i < steps; i++) {
            boiled += core.step(dt / steps, flow, sink, fill, saturation, cfg.timeCompression);
        }
        // boiled is in game rated-power seconds; times timeCompression gives real seconds, over dt
        // gives the rate per game second.
        boilOff = boiled / dt * BOIL_OFF_PER_HEAT * cfg.timeCompression;
        boiledTotal += boilOff * dt;
        damage(dt);
        // Counts steps so each step's channel noise differs; it is saved so that a loaded plant
        // draws the same noise.
        samples++;
        if (protection) {
            protect();
        }
    }

    /** Cladding above 1200 K fails, above 1100 K it oxidises into hydrogen; fuel above 2800 K melts. */
    private void damage(double dt) {
        double failing = 0;
        double oxidising = 0;
        double molten = 0;
        double[] fuel = core.fuelTemps();
        for (int i = 0; i < CoreModel.NODES; i++) {
            double clad = core.cladTemp(i);
            failing += Math.max(0, clad - 1200);
            oxidising += Math.max(0, clad - 1100);
            molten += CoreModel.clamp((fuel[i] - 2800) / 400, 0, 1);
        }
        // Example: all nodes 100 K over 1200 K add 0.0025 per second, failing the cladding fully
        // in 400 s.
        claddingDamage = Math.min(1, claddingDamage + dt * failing / (CoreModel.NODES * 40000));
        hydrogenKg = Math.min(cfg.zirconiumHydrogenKg,
                hydrogenKg + dt * cfg.zirconiumHydrogenKg * oxidising / (CoreModel.NODES * 60000));
        // Melt only ratchets up. Fuel at 3000 K counts as half molten.
        melt = Math.max(melt, molten / CoreModel.NODES);
    }

    private void protect() {
        int mask = 0;
        if (twoOutOfFour(channels(0, core.power()), HIGH_POWER)) {
            mask |= TRIP_POWER;
        }
        if (twoOutOfFour(channels(1, pressure), HIGH_PRESSURE)) {
            mask |= TRIP_PRESSURE;
        }
        // Low readings are negated so that twoOutOfFour, which counts readings above the setpoint,
        // trips when they fall below it.
        if (core.power() > LOW_FLOW_PERMISSIVE && twoOutOfFour(channels(2, -flow), -cfg.tripLowFlow)) {
            mask |= TRIP_FLOW;
        }
        if (twoOutOfFour(channels(3, -core.dnbr()), -LOW_DNBR)) {
            mask |= TRIP_DNBR;
        }
        if (twoOutOfFour(channels(4, core.maxFuelTemp()), HIGH_FUEL_K)) {
            mask |= TRIP_FUEL_TEMP;
        }
        if (mask != 0) {
            trip(mask);
        }
    }

    /**
     * The trip latches: mask bits accumulate and the scram stays until resetTrip. A manual trip
     * also works with protection disabled.
     */
    private void trip(int mask) {
        tripped = true;
        tripMask |= mask;
        core.setScram(true);
    }

    /** The readings of one quantity's four measuring channels, each with its own noise. */
    private double[] channels(int quantity, double value) {
        double[] readings = new double[4];
        for (int ch = 0; ch < 4; ch++) {
            // SplitMix64 of seed, sample and channel: golden-ratio step, two mixing multipliers, 53 bits to [0, 1).
            long z = cfg.seed + (long) samples * 0x9E3779B97F4A7C15L + quantity * 4L + ch;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            double uniform = ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-53;
            // Noise up to plus or minus 1 % of the value; a value of zero always reads exactly
            // zero.
            readings[ch] = value + Math.abs(value) * CHANNEL_NOISE * (2 * uniform - 1);
        }
        return readings;
    }

    /** True when at least two of the four channels read above the setpoint. */
    static boolean twoOutOfFour(double[] readings, double setpoint) {
        int over = 0;
        for (double r : readings) {
            if (r > setpoint) {
                over++;
            }
        }
        return over >= 2;
    }

    static double saturationK(double bar) {
        // Pressure below 1 bar counts as 1 bar, giving 373.15 K. Example: 155 bar gives 373.15 *
        // 1.656, about 618 K.
        return 373.15 * Math.pow(Math.max(1, bar), 0.1);
    }

    /** Stable period for the present reactivity: infinite when steady, negative when the power falls. */
    public double periodSeconds() {
        return CoreModel.stablePeriod(core.reactivity());
    }

    /** Share of the vessel boiling away per game second. */
    public double boilOffRate() {
        return boilOff;
    }

    public void startAtPower(double p) {
        setDriven(1, 1, 1, cfg.ratedPressure);
        resetTrip();
        core.steadyState(p, saturationK(pressure));
    }

    public PlantSnapshot snapshot() {
        double rho = core.reactivity();
        double power = core.power();
        double steam = core.steamGeneratorHeat();
        // Alarm bits (e[13]): 1 power, 2 fuel temp, 4 DNBR, 8 void, 16 low water, 32 pressure, 64 cladding, 128 trip.
        int alarms = (power > 1.05 ? 1 : 0) | (core.maxFuelTemp() > 1300 ? 2 : 0) | (core.dnbr() < 1.5 ? 4 : 0)
                | (core.voidPercent() > 1 ? 8 : 0) | (fill < 0.5 ? 16 : 0) | (pressure > 170 ? 32 : 0)
                | (claddingDamage > 0 ? 64 : 0) | (tripped ? 128 : 0);
        // INES level (e[14]): 1 cladding damage, 2 over 5 % of it, 4 fuel melting, 5 over a quarter molten.
        int ines = melt > 0.25 ? 5 : melt > 0 ? 4 : claddingDamage > 0.05 ? 2 : claddingDamage > 0 ? 1 : 0;
        return new PlantSnapshot(rho, periodSeconds(), core.rodReserve(), core.xenonWorth(), core.boronPpm(),
                core.dnbr(), core.voidPercent(), core.axialOffset(), core.thermalPower(), 100 * fill, steam, steam,
                tripMask, alarms, ines, core.outletTemp(), core.inletTemp(), core.rodRegulating(), core.rodShutdown(),
                core.feedbackDollars(), core.fuelDollars(), core.boronWorth(), core.samariumWorth(),
                core.maxFuelTemp(), core.maxCladTemp(), melt, hydrogenKg,
                1 + 4 * boiledTotal + hydrogenKg / cfg.zirconiumHydrogenKg, rho >= 1, power, core.decayHeat(),
                core.meanFuelTemp(), claddingDamage, tripped);
    }

    /** A loaded plant steps on exactly as the saved one. */
    public double[] save() {
        DoubleStream.Builder out = DoubleStream.builder();
        exchange(v -> {
            out.add(v);
            return v;
        });
        return out.build().toArray();
    }

    public void load(double[] state) {
        int[] next = {0};
        // A shorter array leaves the later values as they are; extra values are ignored.
        exchange(v -> next[0] < state.length ? state[next[0]++] : v);
    }

    /**
     * The order here is the save format, and it follows the core's values.
     */
    private void exchange(DoubleUnaryOperator io) {
        core.exchange(io);
        flow = io.applyAsDouble(flow);
        sink = io.applyAsDouble(sink);
        fill = io.applyAsDouble(fill);
        pressure = io.applyAsDouble(pressure);
        protection = io.applyAsDouble(protection ? 1 : 0) > 0.5;
        tripped = io.applyAsDouble(tripped ? 1 : 0) > 0.5;
        tripMask = (int) io.applyAsDouble(tripMask);
        boilOff = io.applyAsDouble(boilOff);
        boiledTotal = io.applyAsDouble(boiledTotal);
        claddingDamage = io.applyAsDouble(claddingDamage);
        melt = io.applyAsDouble(melt);
        hydrogenKg = io.applyAsDouble(hydrogenKg);
        samples = io.applyAsDouble(samples);
    }
}
