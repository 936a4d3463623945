package com.example.goingnuclear.sim.engine;

import java.util.Arrays;
import java.util.function.DoubleUnaryOperator;

/**
 * The reactor core: point kinetics with six groups of delayed neutrons, eight axial nodes of fuel and coolant,
 * Doppler, moderator and void feedback, iodine and xenon, promethium and samarium, boron, decay heat and two rod
 * banks that enter from the top. Power is a fraction of rated power, temperatures are kelvin, reactivity is in
 * dollars. Neutrons, rods and heat run in game seconds; poisons and decay heat in real seconds (game seconds
 * times the time compression).
 */
public class CoreModel {
    static final int NODES = 8;
    static final double BETA = 0.0065;
    static final double GENERATION_TIME = 2e-5;
    private static final double[] GROUP_BETA = {0.000215, 0.001424, 0.001274, 0.002568, 0.000748, 0.000273};
    private static final double[] GROUP_LAMBDA = {0.0124, 0.0305, 0.111, 0.301, 1.14, 3.01};
    /** Neutron source: a core one dollar below critical rests at 1e-6 of rated power. */
    private static final double SOURCE = 1e-6 * BETA / GENERATION_TIME;
    /** Decay heat groups: share of rated power in equilibrium, decay constant per real second. */
    private static final double[] DECAY_SHARE = {0.025, 0.015, 0.013, 0.012};
    private static final double[] DECAY_LAMBDA = {1 / 5.0, 1 / 100.0, 1 / 2000.0, 1 / 40000.0};
    /**
     * Sum of DECAY_SHARE: 0.025 + 0.015 + 0.013 + 0.012. Fission heat is n times (1 - this), so
     * thermal power equals n once decay heat is in equilibrium.
     */
    private static final double DECAY_TOTAL = 0.065;
    /** Poisons per real second; the burn-outs at rated flux. */
    static final double IODINE_DECAY = 2.87e-5;
    static final double XENON_DECAY = 2.09e-5;
    static final double XENON_BURN = 7e-5;
    static final double IODINE_YIELD = 0.061;
    static final double XENON_YIELD = 0.003;
    private static final double PROMETHIUM_DECAY = 3.63e-6;
    private static final double SAMARIUM_BURN = 1.45e-6;
    /** Worths in dollars: fresh fuel above 2 % effective enrichment, equilibrium xenon and samarium at rated power. */
    private static final double FUEL_WORTH = 11;
    private static final double FUEL_WORTH_PER_PERCENT_BELOW_2 = 15;
    private static final double XENON_WORTH = 2.5;
    private static final double SAMARIUM_WORTH = 0.5;
    /** Doppler per root kelvin of fuel, moderator defect from cold to rated coolant, void per percent. */
    private static final double DOPPLER = 0.18;
    private static final double MODERATOR_DEFECT = 2.0;
    private static final double VOID_PER_PERCENT = 0.15;
    private static final double COLD_K = 293.15;
    /** Heat: rated-power seconds per kelvin, rated power per kelvin. */
    private static final double FUEL_HEAT_CAPACITY = 0.0172;
    private static final double FUEL_CONDUCTANCE = 1 / 290.0;
    private static final double COOLANT_HEAT_CAPACITY = 0.25;
    /** Core temperature rise at rated power and flow, K. */
    private static final double RATED_RISE = 33;
    /** The steam generator: conductance to the secondary side and its no-load temperature. */
    private static final double SG_CONDUCTANCE = 1 / 26.0;
    private static final double SECONDARY_K = 557;
    private static final double AMBIENT_LOSS = 1e-5;
    /** Share of the vessel's water that lies below the top of the core. */
    private static final double CORE_TOP = 0.8;
    /** Share of the conductance that an uncovered node and a node in DNB keep. */
    private static final double UNCOVERED_CONDUCTANCE = 0.02;
    private static final double DNB_CONDUCTANCE = 0.3;
    private static final double SCRAM_SPEED = 0.5;

    final PlantConfig cfg;
    private double n = 1e-6;
    private final double[] precursors = new double[6];
    private final double[] fuelK = new double[NODES];
    private final double[] coolantK = new double[NODES];
    private final double[] cladK = new double[NODES];
    private final double[] toCoolant = new double[NODES];
    private final double[] voids = new double[NODES];
    private final double[] shape = new double[NODES];
    private final double[] iodine = new double[NODES];
    private final double[] xenon = new double[NODES];
    private final double[] decay = new double[DECAY_SHARE.length];
    private double promethium;
    private double samarium;
    private double loopK = COLD_K;
    private double inletK = COLD_K;
    private double outletK = COLD_K;
    /**
     * Both banks start fully in (1).
     */
    private double reg = 1;
    private double shut = 1;
    private double regTarget = 1;
    private double shutTarget = 1;
    private boolean scram;
    private double boron;
    private double enrichment = 4;
    private double bonus;
    private double thermal;
    private double sgHeat;
    private double dnbr = 9.99;

    CoreModel(PlantConfig cfg) {
        this.cfg = cfg;
        setTemperaturesInstant(COLD_K, COLD_K);
        precursorsInEquilibrium();
        updateShape();
    }

    public double power() {
        return n;
    }

    /** Fission heat and decay heat. */
    public double thermalPower() {
        return thermal;
    }

    public double decayHeat() {
        double sum = 0;
        for (double d : decay) {
            sum += d;
        }
        return sum;
    }

    public double rodRegulating() {
        return reg;
    }

    public double rodShutdown() {
        return shut;
    }

    public double boronPpm() {
        return boron;
    }

    public double meanFuelTemp() {
        return mean(fuelK);
    }

    public double maxFuelTemp() {
        return max(fuelK);
    }

    public double maxCladTemp() {
        return max(cladK);
    }

    double cladTemp(int node) {
        return cladK[node];
    }

    public double[] fuelTemps() {
        return fuelK.clone();
    }

    public double[] shape() {
        return shape.clone();
    }

    public double outletTemp() {
        return outletK;
    }

    public double inletTemp() {
        return inletK;
    }

    public double meanIodine() {
        return mean(iodine);
    }

    public double meanXenon() {
        return mean(xenon);
    }

    double steamGeneratorHeat() {
        return sgHeat;
    }

    double dnbr() {
        return dnbr;
    }

    double voidPercent() {
        return 100 * mean(voids);
    }

    /** Power in the upper half less power in the lower half, percent of the whole. */
    double axialOffset() {
        double top = 0;
        for (int i = 0; i < NODES; i++) {
            top += i < NODES / 2 ? -shape[i] : shape[i];
        }
        // The shape sums to NODES, so dividing by NODES gives percent. Example: all power in the
        // top half gives 100.
        return 100 * top / NODES;
    }

    /** Reactivity of the whole core now, dollars. */
    public double reactivity() {
        return reactivityWithRods(reg, shut);
    }

    /** Reactivity of the whole core with the rods at these positions (0 out, 1 in) and all else as now. */
    public double reactivityWithRods(double regulating, double shutdown) {
        return fuelDollars() + boronWorth() + feedbackDollars() + xenonWorth() + samariumWorth()
                - rodWorth(regulating, shutdown);
    }

    /** Worth of the rods that are in now, dollars. */
    public double rodWorthDollars() {
        return rodWorth(reg, shut);
    }

    double rodReserve() {
        return cfg.regulatingRodWorth + cfg.shutdownRodWorth - rodWorthDollars();
    }

    double fuelDollars() {
        // Example: 1.5 % enrichment gives 11 - 15 * 0.5 = 3.5 dollars, plus the bonus.
        return FUEL_WORTH - FUEL_WORTH_PER_PERCENT_BELOW_2 * Math.max(0, 2 - enrichment) + bonus;
    }

    double boronWorth() {
        return boron * cfg.boronWorthPerPpm;
    }

    double xenonWorth() {
        double weighted = 0;
        for (int i = 0; i < NODES; i++) {
            weighted += xenon[i] * shape[i];
        }
        return -XENON_WORTH * weighted / NODES;
    }

    double samariumWorth() {
        return -SAMARIUM_WORTH * samarium;
    }

    /** Doppler, moderator temperature and void feedback, dollars. */
    double feedbackDollars() {
        double roots = 0;
        for (double t : fuelK) {
            roots += Math.sqrt(t);
        }
        // 0 at 293.15 K and 1 at the rated mean coolant temperature, so at rated temperature this
        // costs MODERATOR_DEFECT = 2 dollars. Water colder than 293.15 K adds nothing.
        double moderator = Math.max(0, (mean(coolantK) - COLD_K) / (cfg.ratedCoolantTemp - COLD_K));
        return -DOPPLER * (roots / NODES - Math.sqrt(COLD_K)) - MODERATOR_DEFECT * moderator * moderator
                - VOID_PER_PERCENT * voidPercent();
    }

    private double rodWorth(double regulating, double shutdown) {
        return cfg.regulatingRodWorth * integralWorth(regulating) + cfg.shutdownRodWorth * integralWorth(shutdown);
    }

    /** Share of a bank's worth that is in at insertion x: an S-curve, steepest at half. */
    private static double integralWorth(double x) {
        x = clamp(x, 0, 1);
        // 0 at x = 0, 0.5 at half and 1 at full. The slope 1 - cos(2 pi x) is 0 at both ends and 2
        // at half. Example: x = 0.25 gives 0.25 - 0.159 = 0.091.
        return x - Math.sin(2 * Math.PI * x) / (2 * Math.PI);
    }

    /** Stable period of the core at this reactivity: the inhour equation's largest root; infinite at zero. */
    public static double stablePeriod(double dollars) {
        if (dollars == 0) {
            return Double.POSITIVE_INFINITY;
        }
        // inhour rises monotonically from minus infinity just above -GROUP_LAMBDA[0]. For negative
        // reactivity the root lies in (-0.0124, 0), so the period is never shorter than about
        // -80.6 s.
        double lo = dollars > 0 ? 0 : -GROUP_LAMBDA[0];
        double hi = dollars > 0 ? 1 : 0;
        // The omega * GENERATION_TIME term makes inhour unbounded, so the doubling ends for any
        // positive reactivity.
        while (dollars > 0 && inhour(hi) < dollars) {
            hi *= 2;
        }
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            if (inhour(mid) < dollars) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // The midpoint of the last bracket is omega; the period is 1 / omega.
        return 2 / (lo + hi);
    }

    private static double inhour(double omega) {
        // Reactivity (absolute) that makes exp(omega t) a solution; the return value converts it
        // to dollars.
        double rho = omega * GENERATION_TIME;
        for (int i = 0; i < 6; i++) {
            rho += GROUP_BETA[i] * omega / (omega + GROUP_LAMBDA[i]);
        }
        return rho / BETA;
    }

    public void setRodsInstant(double regulating, double shutdown) {
        reg = regTarget = regulating;
        shut = shutTarget = shutdown;
        updateShape();
    }

    void setRodTargets(double regulating, double shutdown) {
        regTarget = regulating;
        shutTarget = shutdown;
    }

    public void setScram(boolean scram) {
        this.scram = scram;
    }

    public void setBoronNow(double ppm) {
        boron = ppm;
    }

    /** Effective enrichment of the loaded fuel, percent. */
    public void setEnrichment(double percent) {
        enrichment = percent;
    }

    /** Extra reactivity of the built core, such as its graphite, dollars. */
    public void setBonusReactivity(double dollars) {
        bonus = dollars;
    }

    public void setTemperaturesInstant(double fuel, double coolant) {
        Arrays.fill(fuelK, fuel);
        Arrays.fill(coolantK, coolant);
        Arrays.fill(cladK, coolant);
        Arrays.fill(toCoolant, 0);
        loopK = inletK = outletK = coolant;
    }

    /** Steady operation at power p: rated flow, a full heat sink, the regulating rods where the core is critical. */
    void steadyState(double p, double saturationK) {
        n = p;
        scram = false;
        // First pass: rods at half. The second pass repeats everything with the rods where the
        // first pass found the core critical. A negative result (no critical position) keeps the
        // previous one.
        double rods = 0.5;
        for (int pass = 0; pass < 2; pass++) {
            setRodsInstant(rods, 0);
            Arrays.fill(voids, 0);
            updateShape();
            precursorsInEquilibrium();
            for (int k = 0; k < decay.length; k++) {
                decay[k] = DECAY_SHARE[k] * p;
            }
            thermal = p;
            loopK = SECONDARY_K + p / SG_CONDUCTANCE;
            for (int i = 0; i < NODES; i++) {
                double phi = p * shape[i];
                toCoolant[i] = phi;
                iodine[i] = phi;
                // Steady state of poisons() for flux phi: 1 at rated flux, and less than phi above
                // rated because burn-out grows with flux.
                xenon[i] = phi * (XENON_DECAY + XENON_BURN) / (XENON_DECAY + XENON_BURN * phi);
            }
            promethium = p;
            // Equilibrium samarium is promethium / n, so 1 at any power above zero.
            samarium = p > 0 ? 1 : 0;
            for (int i = 0; i < 10; i++) {
                // A zero-length heat step leaves the fuel alone and only rebuilds coolant
                // temperatures and toCoolant. Repeating it with fuel set to coolant plus power
                // over conductance settles the profile.
                heat(0, 1, 1, 1, saturationK);
                for (int j = 0; j < NODES; j++) {
                    fuelK[j] = coolantK[j] + p * shape[j] / FUEL_CONDUCTANCE;
                }
            }
            double critical = ReactorPhysics.criticalRod(this, 0);
            rods = critical < 0 ? rods : critical;
        }
        // Boron takes up whatever reactivity is left, so the core starts at exactly zero dollars.
        boron -= reactivity() / cfg.boronWorthPerPpm;
    }

    /** One sub-step of h game seconds; returns the heat (rated-power seconds) that boiled coolant away. */
    double step(double h, double flow, double sink, double fill, double saturationK, double timeCompression) {
        // A scram drives both banks in over the full stroke in 2 game seconds. At the default rod
        // speed of 0.015 that takes about 67 s.
        double travel = (scram ? SCRAM_SPEED : cfg.rodSpeed) * h;
        reg = approach(reg, scram ? 1 : regTarget, travel);
        shut = approach(shut, scram ? 1 : shutTarget, travel);
        updateShape();
        // Rods move and the shape updates before kinetics, so this sub-step uses the new rod
        // worth. Temperatures still come from the previous sub-step.
        kinetics(h, reactivity() * BETA);
        double real = h * timeCompression;
        thermal = n * (1 - DECAY_TOTAL);
        for (int k = 0; k < decay.length; k++) {
            // Exact exponential approach to the equilibrium DECAY_SHARE * n, so any step length
            // converges without overshoot.
            decay[k] += (DECAY_SHARE[k] * n - decay[k]) * (1 - Math.exp(-DECAY_LAMBDA[k] * real));
            thermal += decay[k];
        }
        poisons(real);
        return heat(h, flow, sink, fill, saturationK);
    }

    /** Implicit Euler step of the point kinetics equations with a source. */
    private void kinetics(double h, double rho) {
        double denominator = 1 - h * (rho - BETA) / GENERATION_TIME;
        // Solves n at the end of the step with the precursors eliminated: each new precursor value
        // is (c + h beta n_new / GENERATION_TIME) / (1 + h lambda), substituted into the neutron
        // equation.
        double carried = n + h * SOURCE;
        for (int i = 0; i < 6; i++) {
            double d = 1 + h * GROUP_LAMBDA[i];
            denominator -= h * h * GROUP_LAMBDA[i] * GROUP_BETA[i] / (GENERATION_TIME * d);
            carried += h * GROUP_LAMBDA[i] * precursors[i] / d;
        }
        // The floor keeps n positive, so the flux, decay heat and the next step never see zero or
        // a negative power.
        n = Math.max(1e-12, carried / denominator);
        // Must follow the n update: the precursors are advanced with the new n, as the elimination
        // above assumed.
        for (int i = 0; i < 6; i++) {
            precursors[i] = (precursors[i] + h * GROUP_BETA[i] * n / GENERATION_TIME) / (1 + h * GROUP_LAMBDA[i]);
        }
    }

    private void precursorsInEquilibrium() {
        for (int i = 0; i < 6; i++) {
            precursors[i] = GROUP_BETA[i] * n / (GENERATION_TIME * GROUP_LAMBDA[i]);
        }
    }

    /** Iodine and xenon node by node, promethium and samarium for the whole core; flux 1 is rated. */
    private void poisons(double real) {
        // Scales production so that at rated flux, with iodine in equilibrium (1), xenon settles
        // at 1.
        double xenonSource = (XENON_DECAY + XENON_BURN) / (IODINE_YIELD + XENON_YIELD);
        for (int i = 0; i < NODES; i++) {
            double phi = n * shape[i];
            // Explicit Euler. Xenon uses iodine from before its update, and samarium uses
            // promethium from before its update. Swapping the order changes results and breaks
            // replay of saved plants.
            xenon[i] += real * (xenonSource * (XENON_YIELD * phi + IODINE_YIELD * iodine[i])
                    - (XENON_DECAY + XENON_BURN * phi) * xenon[i]);
            iodine[i] += real * IODINE_DECAY * (phi - iodine[i]);
        }
        samarium += real * SAMARIUM_BURN * (promethium - n * samarium);
        promethium += real * PROMETHIUM_DECAY * (n - promethium);
    }

    /** Fuel to coolant node by node, the loop to the steam generator; returns heat that boiled coolant away. */
    private double heat(double h, double flow, double sink, double fill, double saturationK) {
        // At rated flow the core rise is q / w = 33 K per unit of heat. The flow floor of 0.05
        // keeps w above zero.
        double w = Math.max(0.05, flow) / RATED_RISE;
        // toCoolant still holds the previous sub-step's values here; the loop below overwrites it.
        double q = mean(toCoolant);
        // loopK is the mean coolant temperature, so the inlet sits half the core rise below it.
        inletK = loopK - q / w / 2;
        // DNBR 2.1 at rated flow, 20 K subcooling, peak 1.5; with flow^0.8 and subcooling (x0.1 to x1.5); max 9.99.
        dnbr = Math.min(9.99, 2.1 * Math.pow(Math.max(0.05, flow), 0.8)
                * clamp((saturationK - outletK) / 20, 0.1, 1.5) / Math.max(1e-3, thermal * max(shape) / 1.5));
        double below = 0;
        for (int i = 0; i < NODES; i++) {
            // Fill 0.8 covers all eight nodes. Fill 0.45 gives 4.5 - i: nodes 0 to 3 covered, node
            // 4 half, the rest dry.
            double cover = clamp(fill / CORE_TOP * NODES - i, 0, 1);
            // Coolant at the middle of node i: the inlet plus all heat from the nodes below and
            // half of this node's heat.
            double free = inletK + (below + toCoolant[i] / 2) / (NODES * w);
            below += toCoolant[i];
            coolantK[i] = Math.min(free, saturationK);
            // Void is the uncovered share or the superheat as a share of RATED_RISE, whichever is
            // larger.
            voids[i] = Math.max(1 - cover, clamp((free - saturationK) / RATED_RISE, 0, 1));
            double conductance = FUEL_CONDUCTANCE * (cover + UNCOVERED_CONDUCTANCE * (1 - cover))
                    * (dnbr < 1 ? DNB_CONDUCTANCE : 1);
            toCoolant[i] = conductance * (fuelK[i] - coolantK[i]);
            fuelK[i] += h / FUEL_HEAT_CAPACITY * (thermal * shape[i] - toCoolant[i]);
            // The cladding lies a fifth of the way from coolant to fuel, four fifths when uncovered or in DNB.
            cladK[i] = coolantK[i] + (fuelK[i] - coolantK[i]) * (cover < 1 || dnbr < 1 ? 0.8 : 0.2);
        }
        outletK = Math.min(saturationK, inletK + q / w);
        // A heat sink short of the whole core heat limits the steam generator to its share of that heat.
        sgHeat = SG_CONDUCTANCE * Math.max(0, loopK - SECONDARY_K);
        if (sink < 1) {
            sgHeat = Math.min(sgHeat, sink * thermal);
        }
        loopK += h / COOLANT_HEAT_CAPACITY * (q - sgHeat - AMBIENT_LOSS * (loopK - COLD_K));
        // Heat above saturation is not kept as temperature; it is returned as boiled coolant and
        // the loop is held at saturation.
        double boiled = Math.max(0, loopK - saturationK) * COOLANT_HEAT_CAPACITY;
        loopK = Math.min(loopK, saturationK);
        return boiled;
    }

    /** Chopped cosine, pushed down by the rods and by voids; mean 1. */
    private void updateShape() {
        double sum = 0;
        for (int i = 0; i < NODES; i++) {
            // Rods enter from the top, so node 7 fills first. Example: reg = 0.5 rods nodes 4 to
            // 7. Only the regulating bank shapes the flux.
            double rodded = clamp(reg * NODES - (NODES - 1 - i), 0, 1);
            // A rodded node keeps 60 % of its flux, a voided one 50 %.
            shape[i] = Math.sin(Math.PI * (i + 0.5) / NODES) * (1 - 0.4 * rodded) * (1 - 0.5 * voids[i]);
            sum += shape[i];
        }
        for (int i = 0; i < NODES; i++) {
            // Normalised to mean 1, so shape[i] is the node's flux relative to the core average.
            shape[i] *= NODES / sum;
        }
    }

    /** Passes every evolving value through io in a fixed order: saving collects, loading replaces. */
    void exchange(DoubleUnaryOperator io) {
        // The order here is the save format. Adding, removing or moving a value shifts every later
        // one in saved plants.
        n = io.applyAsDouble(n);
        for (double[] a : new double[][] {precursors, fuelK, coolantK, cladK, toCoolant, voids, shape, iodine, xenon, decay}) {
            for (int i = 0; i < a.length; i++) {
                a[i] = io.applyAsDouble(a[i]);
            }
        }
        promethium = io.applyAsDouble(promethium);
        samarium = io.applyAsDouble(samarium);
        loopK = io.applyAsDouble(loopK);
        inletK = io.applyAsDouble(inletK);
        outletK = io.applyAsDouble(outletK);
        reg = io.applyAsDouble(reg);
        shut = io.applyAsDouble(shut);
        regTarget = io.applyAsDouble(regTarget);
        shutTarget = io.applyAsDouble(shutTarget);
        scram = io.applyAsDouble(scram ? 1 : 0) > 0.5;
        boron = io.applyAsDouble(boron);
        enrichment = io.applyAsDouble(enrichment);
        bonus = io.applyAsDouble(bonus);
        thermal = io.applyAsDouble(thermal);
        sgHeat = io.applyAsDouble(sgHeat);
        dnbr = io.applyAsDouble(dnbr);
        // The only config field saved with the state; the others come from PlantConfig as it is at
        // load time.
        cfg.regulatingRodWorth = io.applyAsDouble(cfg.regulatingRodWorth);
    }

    private static double approach(double value, double target, double step) {
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double mean(double[] a) {
        double sum = 0;
        for (double v : a) {
            sum += v;
        }
        return sum / a.length;
    }

    private static double max(double[] a) {
        double m = a[0];
        for (double v : a) {
            m = Math.max(m, v);
        }
        return m;
    }
}
