package com.example.goingnuclear;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds every option of the mod as static values of one ModConfigSpec. The field order is the
 * order in which the keys are defined in the spec, so it is also the order they appear in the
 * written config file.
 */
public class Config {
    /**
     * One builder is shared by every field below. Each define call adds its key to this builder as
     * the field is initialised, so moving a field changes where its key sits in the spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Switches between the simple reactor and the physics model. */
    public static final ModConfigSpec.EnumValue<PhysicsMode> PHYSICS_MODE = BUILDER
            .comment("How the reactor's power is made.",
                    "SIMPLE: the power follows the control rods (rods out = more power) and settles in a few seconds. No criticality,",
                    "        no reactor period, no short period trip. Heat, steam, cooling and meltdowns work as before.",
                    "REALISTIC: reactor physics with k-effective: work out the critical rod position at the Physics Desk and pull the",
                    "        rods slowly; a rod withdrawal block holds them when the power rises too fast.")
            .defineEnum("physicsMode", PhysicsMode.SIMPLE);

    /** Off means an overheated reactor shuts itself down instead of exploding. */
    public static final ModConfigSpec.BooleanValue MELTDOWN_ENABLED = BUILDER
            .comment("If false, an overheated reactor just shuts down instead of exploding.")
            .define("meltdownEnabled", true);

    /** Scram when the reactor period gets too short. */
    public static final ModConfigSpec.BooleanValue PERIOD_TRIP = BUILDER
            .comment("If true the protection system scrams the reactor when the reactor period gets shorter than 10 seconds",
                    "(the power rises tenfold in about 23 seconds). Pull the rods slowly: work out the critical position at the Physics Desk first.")
            .define("periodTrip", true);

    /** Scram automatically on high temperature, pressure or empty coolant. */
    public static final ModConfigSpec.BooleanValue AUTO_SCRAM = BUILDER
            .comment("If true the reactor inserts all control rods by itself when it gets too hot, too pressurised or runs dry.")
            .define("autoScram", true);

    /** Ticks that one bucket (1000 mB) of liquid uranium feeds one fuel channel at full power. */
    public static final ModConfigSpec.IntValue FUEL_LIFETIME_TICKS = BUILDER
            .comment("How many ticks one bucket (1000 mB) of liquid uranium feeds one fuel channel at full power.")
            .defineInRange("fuelLifetimeTicks", 12000, 200, 1000000);

    /** If true a reactor uses the physics model (sim package) instead of the old one. */
    public static final ModConfigSpec.BooleanValue USE_NEW_MODEL = BUILDER
            .comment("Use the new reactor model (sim package: dollars of reactivity, decay heat, xenon, boil-off). False runs the old model.")
            .define("useNewModel", true);

    /** If true the protection system scrams the reactor automatically. */
    public static final ModConfigSpec.BooleanValue USE_PROTECTION = BUILDER
            .comment("The reactor protection system (two out of four voting) scrams the reactor automatically. False: only the manual scram works.")
            .define("protectionSystem", true);

    /** Real seconds per game second of the slow processes (xenon, decay heat, boil-off). */
    public static final ModConfigSpec.DoubleValue TIME_COMPRESSION = BUILDER
            .comment("Real-world seconds per game second for the slow processes (xenon, decay heat, boil-off). 120 means one real hour is 30 game seconds.")
            .defineInRange("timeCompression", 60.0, 10.0, 1000.0);

    /** Rod travel speed: fraction of the full stroke per second; a scram is much faster. */
    public static final ModConfigSpec.DoubleValue ROD_SPEED = BUILDER
            .comment("How fast the control rods move, fraction of the full stroke per second. A scram is much faster.")
            .defineInRange("rodSpeed", 0.015, 0.001, 1.0);

    /** Stress units the whole plant produces at 100 % power. */
    public static final ModConfigSpec.DoubleValue OUTPUT_BASE_SU = BUILDER
            .comment("Stress units of a whole plant at 100 percent power: six steam turbines side by side.")
            .defineInRange("baseSU", 2_200_000.0, 1_000.0, 100_000_000.0);

    /** Multiplier of the stress units of every steam turbine. */
    public static final ModConfigSpec.DoubleValue OUTPUT_SCALE = BUILDER
            .comment("Multiplier of the stress units of every steam turbine.")
            .defineInRange("suScale", 1.0, 0.05, 2.0);

    /** Chance that the pressuriser relief valve sticks open after it has opened (Three Mile Island). */
    public static final ModConfigSpec.DoubleValue STUCK_VALVE_CHANCE = BUILDER
            .comment("Chance that the pressuriser relief valve sticks open after it has opened (Three Mile Island). 0 disables it.")
            .defineInRange("stuckValveChance", 0.0, 0.0, 1.0);

    /** Whether random incidents happen to a running reactor. */
    public static final ModConfigSpec.BooleanValue RANDOM_INCIDENTS = BUILDER
            .comment("If true, a running reactor now and then has a small incident: a coolant disturbance that heats it up, a spurious trip or a burst of the relief valve.")
            .define("randomIncidents", true);

    /**
     * Switches hydrogen explosions and containment failures on or off together, with no separate
     * setting for each. Unlike meltdownEnabled, this does not decide what an overheated reactor
     * does.
     */
    public static final ModConfigSpec.BooleanValue ACCIDENTS_ENABLED = BUILDER
            .comment("If false, hydrogen explosions and containment failures are switched off.")
            .define("accidentsEnabled", true);

    /** Steam of one sixth of a reactor at full power, millibuckets per second. */
    public static final ModConfigSpec.IntValue GENERATOR_MAX_OUTPUT = BUILDER
            .comment("Steam of one sixth of a reactor at full power, millibuckets per second (the plant heat sink is turbinesPerPlant x this).")
            .defineInRange("generatorMaxOutput", 2400, 100, 100000);

    /** Whether turbines give the condensate back to the tank as water (closed circuit). */
    public static final ModConfigSpec.BooleanValue CONDENSATE_RETURN = BUILDER
            .comment("If true the steam that a turbine uses comes out of its top as water (closed circuit), so the water can go back to the tank.",
                    "If false the steam is simply used up.")
            .define("condensateReturn", true);

    /** Millibuckets of steam one millibucket of water becomes. */
    public static final ModConfigSpec.DoubleValue STEAM_PER_WATER = BUILDER
            .comment("Millibuckets of steam that one millibucket of water becomes (limited by the capacity of the tank).")
            .defineInRange("steamPerWater", 1.0, 0.1, 10.0);

    /** Time constant of the turbine rotor, seconds (0 = no inertia). */
    public static final ModConfigSpec.DoubleValue TURBINE_INERTIA = BUILDER
            .comment("Time constant of the turbine rotor, seconds. The rotor reaches 63 percent of its speed after this long.")
            .defineInRange("turbineInertia", 6.0, 0.0, 120.0);

    /** How many turbines share the base output of one plant. */
    public static final ModConfigSpec.IntValue TURBINES_PER_PLANT = BUILDER
            .comment("Turbines that share the base output of the plant (baseSU). With the default rating one turbine and one boiler per sixth of the plant.")
            .defineInRange("turbinesPerPlant", 6, 1, 64);

    /** Stress units per millibucket of steam per second; 0 means derived from baseSU. */
    public static final ModConfigSpec.DoubleValue SU_PER_STEAM = BUILDER
            .comment("Stress units for one millibucket of steam per second. 0 derives it from baseSU, the number of turbines and the vent rating.")
            .defineInRange("suPerSteam", 0.0, 0.0, 100000.0);

    /** Steam flow that one turbine uses at full load, millibuckets per second. */
    public static final ModConfigSpec.IntValue TURBINE_MAX_STEAM = BUILDER
            .comment("Steam that one turbine uses at full load, millibuckets per second. One turbine gives baseSU / turbinesPerPlant at this flow.")
            .defineInRange("turbineMaxSteam", 2400, 100, 100000);

    /** Largest flow one steam blower can move, millibuckets per second. */
    public static final ModConfigSpec.IntValue BLOWER_THROUGHPUT = BUILDER
            .comment("Largest steam flow through one steam blower, millibuckets per second.")
            .defineInRange("blowerThroughput", 2400, 100, 100000);

    /** Bar that a clogged steam side adds to the primary circuit pressure. */
    public static final ModConfigSpec.DoubleValue STEAM_BACK_PRESSURE_BAR = BUILDER
            .comment("Bar that a completely full steam side adds to the primary pressure. This is what trips the protection system when the steam cannot leave.")
            .defineInRange("steamBackPressureBar", 40.0, 0.0, 200.0);

    /** Whether boilers, vents and turbines blow out steam particles and sound. */
    public static final ModConfigSpec.BooleanValue STEAM_EFFECTS = BUILDER
            .comment("Particles and sounds of boilers, vents and turbines.")
            .define("steamEffects", true);

    /** Whether reactors irradiate players standing next to them. */
    public static final ModConfigSpec.BooleanValue RADIATION_EFFECTS = BUILDER
            .comment("If false, reactors never poison players standing next to them.")
            .define("radiationEffects", true);

    /** Whether uranium in the inventory irradiates the player. */
    public static final ModConfigSpec.BooleanValue ITEM_RADIATION = BUILDER
            .comment("If false, carrying raw or processed uranium never irradiates the player.")
            .define("itemRadiation", true);

    /** Real seconds of exposure that one game second counts as (for gameplay speed-up). */
    public static final ModConfigSpec.DoubleValue DOSE_TIME_SCALE = BUILDER
            .comment("Time scale of exposure: one game second counts as this many real seconds of exposure.",
                    "Real dose rates from uranium are tiny; without this scale nobody would ever get a dose in a play session.")
            .defineInRange("doseTimeScale", 20000.0, 0.0, 1_000_000_000.0);

    /** Millisievert of accumulated dose the body repairs each second. */
    public static final ModConfigSpec.DoubleValue DOSE_RECOVERY_MSV_PER_SECOND = BUILDER
            .comment("How many millisievert of accumulated dose the body repairs every second.")
            .defineInRange("doseRecoveryMsvPerSecond", 0.05, 0.0, 1000.0);

    /** Seconds for the accumulated dose to halve by itself (0 = off). */
    public static final ModConfigSpec.DoubleValue DOSE_HALF_LIFE_SECONDS = BUILDER
            .comment("The body clears the accumulated dose by itself: it halves in this many seconds (600 = 10 minutes). 0 turns it off.")
            .defineInRange("doseHalfLifeSeconds", 600.0, 0.0, 10_000_000.0);

    /** How many cm of material one block counts as for shielding. */
    public static final ModConfigSpec.DoubleValue BLOCK_THICKNESS_CM = BUILDER
            .comment("How many centimetres of material one block counts as when radiation passes through it (shielding).")
            .defineInRange("blockThicknessCm", 10.0, 0.1, 1000.0);

    /** Chance per chunk of a radioactive cavern deep underground. */
    public static final ModConfigSpec.DoubleValue CAVERN_CHANCE_PER_CHUNK = BUILDER
            .comment("Chance per chunk of a radioactive cavern (a big cave with uranium ore in the walls) deep underground.")
            .defineInRange("cavernChancePerChunk", 0.03, 0.0, 1.0);

    /** Whether to add the uranium vein at all. */
    public static final ModConfigSpec.BooleanValue ORE_ENABLED = BUILDER
            .comment("Generate uranium ore.")
            .define("oreEnabled", true);

    /** Chance that a chunk contains a vein at all. */
    public static final ModConfigSpec.DoubleValue ORE_CHANCE_PER_CHUNK = BUILDER
            .comment("Chance that a chunk contains a uranium vein at all. Never more than one vein per chunk.")
            .defineInRange("veinChancePerChunk", 0.12, 0.0, 1.0);

    /** Smallest and largest size of a vein in blocks. */
    public static final ModConfigSpec.IntValue ORE_MIN_VEIN_SIZE = BUILDER
            .comment("Smallest vein size in blocks.")
            .defineInRange("minVeinSize", 1, 1, 64);

    /**
     * Each bound is checked only against its own range of 1 to 64. Nothing here keeps maxVeinSize
     * at or above minVeinSize; the defaults give veins of 1 to 3 blocks.
     */
    public static final ModConfigSpec.IntValue ORE_MAX_VEIN_SIZE = BUILDER
            .comment("Largest vein size in blocks.")
            .defineInRange("maxVeinSize", 3, 1, 64);

    /** Height band for the vein. */
    public static final ModConfigSpec.IntValue ORE_MIN_Y = BUILDER
            .comment("Lowest Y level of a vein.")
            .defineInRange("minY", -64, -64, 320);

    /**
     * As with the vein sizes, minY and maxY are each checked only against -64 to 320, never
     * against each other. The defaults keep veins between Y -64 and -40.
     */
    public static final ModConfigSpec.IntValue ORE_MAX_Y = BUILDER
            .comment("Highest Y level of a vein.")
            .defineInRange("maxY", -40, -64, 320);

    /**
     * Static fields initialise in the order they are written, so this runs after every define
     * above and the spec holds all of them. A value declared below this line would not be part of
     * SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    static {
        BUILDER.push("reactor");
        BUILDER.pop();
        BUILDER.push("steam");
        BUILDER.pop().push("radiation");
        BUILDER.pop().push("worldgen");
        BUILDER.pop();
    }

    /** Which reactor model is running (see {@link #PHYSICS_MODE}). */
    public enum PhysicsMode { SIMPLE, REALISTIC }
}
