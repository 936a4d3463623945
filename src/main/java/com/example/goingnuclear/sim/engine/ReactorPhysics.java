package com.example.goingnuclear.sim.engine;

/** The Physics Desk: works out from the plant as it is now what an operator needs to know. */
public final class ReactorPhysics {
    /**
     * The forecasts cover hours 0 through 36 after now, one sample per hour, with hour 0 being
     * now.
     */
    static final int HOURS = 37;
    /** Way and Wigner: decay heat share t seconds after shutdown following T seconds of operation. */
    private static final double WAY_WIGNER = 0.0622;

    /** The operating history that decay heat depends on, in real (compressed) seconds. */
    public static final class History {
        public double operatingSeconds;
        public double sinceShutdown;
        /** Power before the last shutdown, or now while running. */
        public double p0;
        public boolean running;

        public void step(double dt, double power, double timeCompression) {
            double real = dt * timeCompression;
            // Below 1% of rated power the plant counts as shut down, and p0 keeps the last running
            // power for the decay heat curve.
            running = power > 0.01;
            if (running) {
                operatingSeconds += real;
                sinceShutdown = 0;
                p0 = power;
            } else {
                sinceShutdown += real;
            }
        }

        /** Decay heat, fraction of rated power, this many real seconds from now (a shutdown now if running). */
        double decayHeat(double ahead) {
            // A plant that has never run has no fission products, so it has no decay heat.
            if (operatingSeconds <= 0) {
                return 0;
            }
            // The formula is infinite at t = 0, so t is held at 1 s or more.
            double t = Math.max(1, sinceShutdown + ahead);
            // For example, after T = 3600 s at p0 = 1 and t = 1 s: 0.0622 * (1 - 3601^-0.2) =
            // 0.0622 * (1 - 0.194), which is about 0.050 of rated power.
            return p0 * WAY_WIGNER * (Math.pow(t, -0.2) - Math.pow(t + operatingSeconds, -0.2));
        }
    }

    public static PhysicsReadout analyze(PlantSim plant, PlantSnapshot s, History history) {
        CoreModel core = plant.core;
        double period = s.periodSeconds();
        double[] xenon = new double[HOURS];
        double[] decay = new double[HOURS];
        double iodineNow = core.meanIodine();
        double xenonNow = core.meanXenon();
        int peakHour = 0;
        for (int h = 0; h < HOURS; h++) {
            // The strict comparison below keeps the first hour of a tied maximum as the peak hour.
            xenon[h] = xenonAfterShutdown(iodineNow, xenonNow, h * 3600.0);
            decay[h] = history.decayHeat(h * 3600.0);
            if (xenon[h] > xenon[peakHour]) {
                peakHour = h;
            }
        }
        // Doubling time is the period times ln 2, so a 60 s period gives 41.6 s. Critical boron is
        // the boron that would cancel the present reactivity at the configured worth per ppm.
        return new PhysicsReadout(criticalRod(core, s.rodShutdown()), -core.reactivityWithRods(1, 1),
                core.reactivityWithRods(0, 0), s.reactivityDollars(), period, period * Math.log(2),
                history.decayHeat(0), xenon[peakHour], peakHour,
                s.boronPpm() - s.reactivityDollars() / plant.cfg.boronWorthPerPpm, history.operatingSeconds / 3600,
                xenon, decay);
    }

    /** Regulating rod position at which the core is critical with the shutdown bank where it is; -1 if none. */
    static double criticalRod(CoreModel core, double shutdown) {
        // Reactivity falls as the rod goes in (0 out, 1 in). If the core is subcritical fully out
        // or supercritical fully in, no position crosses zero.
        if (core.reactivityWithRods(0, shutdown) < 0 || core.reactivityWithRods(1, shutdown) > 0) {
            return -1;
        }
        double out = 0;
        double in = 1;
        // Forty halvings narrow the bracket to 2^-40 of the rod travel.
        for (int i = 0; i < 40; i++) {
            double mid = (out + in) / 2;
            if (core.reactivityWithRods(mid, shutdown) > 0) {
                out = mid;
            } else {
                in = mid;
            }
        }
        return (out + in) / 2;
    }

    /** Mean xenon (1 = equilibrium at rated power) t real seconds after the flux stops, from iodine i0 and xenon x0. */
    static double xenonAfterShutdown(double i0, double x0, double t) {
        double fromIodine = (CoreModel.XENON_DECAY + CoreModel.XENON_BURN) * CoreModel.IODINE_YIELD
                / (CoreModel.IODINE_YIELD + CoreModel.XENON_YIELD) * i0;
        double li = CoreModel.IODINE_DECAY;
        double lx = CoreModel.XENON_DECAY;
        // This divides by lx - li, so the iodine and xenon decay constants must differ.
        return x0 * Math.exp(-lx * t) + fromIodine * (Math.exp(-li * t) - Math.exp(-lx * t)) / (lx - li);
    }
}
