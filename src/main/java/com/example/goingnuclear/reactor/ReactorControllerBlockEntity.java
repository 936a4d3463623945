/*
 * Controls a multiblock reactor on the server. Every 40 ticks a flood fill and a check of the
 * bounding box decide whether the structure is assembled, and record its fuel channels, ports, rod
 * drives and interior space. Every fifth tick one physics step runs in one of three models chosen
 * by config: a simple relaxation model, the plant simulation, or the built-in point-kinetics
 * model. After each step the heat is boiled into steam, fuel burns into waste, and the relief
 * valve, containment and accident checks run; a meltdown disassembles the reactor. Player inputs
 * only change fields that the next step reads. The state is saved to NBT and sent to the client
 * for the goggles and effects.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.hazard.Blasts;
import com.example.goingnuclear.hazard.Containment;
import com.example.goingnuclear.hazard.Contamination;
import com.example.goingnuclear.hazard.CoriumBlock;
import com.example.goingnuclear.hazard.ReactorExplosion;
import com.example.goingnuclear.radiation.RadiationHandler;
import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;
import com.example.goingnuclear.sim.chain.ChainMath;
import com.example.goingnuclear.sim.engine.CoreModel;
import com.example.goingnuclear.sim.engine.PhysicsReadout;
import com.example.goingnuclear.sim.engine.PlantConfig;
import com.example.goingnuclear.sim.engine.PlantSim;
import com.example.goingnuclear.sim.engine.PlantSnapshot;
import com.example.goingnuclear.sim.engine.ReactorPhysics;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/** Controller of the multiblock reactor: validates the structure and runs the reactor simulation. */
public class ReactorControllerBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /**
     * Scroll box on the controller front. Its callback calls setInsertion, and syncRodBox writes
     * insertion back each server tick so that a scram or clamp shows on the box.
     */
    private ScrollValueBehaviour rodBox;

    /**
     * Smallest allowed extent of the bounding box on each axis; scan reports bad_size below it.
     */
    public static final int MIN_SIZE = 3;
    /**
     * Largest allowed extent of the bounding box on any axis.
     */
    public static final int MAX_SIZE = 15;
    /**
     * Cap on blocks visited by the flood fill in scan; going past it is reported as too_big.
     */
    public static final int MAX_PARTS = 4000;

    /**
     * Temperatures are in degrees C; the legacy and simple models never let the core fall below
     * AMBIENT.
     */
    public static final float AMBIENT = 20f;
    public static final float COOLANT_INLET_TEMPERATURE = 330f;
    public static final float HOT_LEG_TEMPERATURE = 150f;
    /**
     * Above this the reactor auto-scrams when AUTO_SCRAM is on; 200 above it warning sounds play,
     * and from 100 above it an uncovered core makes hydrogen.
     */
    public static final float SCRAM_TEMPERATURE = 1000f;
    public static final float MELTDOWN_TEMPERATURE = 1800f;
    /**
     * Pressures are in bar; the legacy and simple models reach this nominal value plus one at full
     * heat with a full vessel.
     */
    public static final float NOMINAL_PRESSURE = 155f;
    /**
     * Relief valve opens above 175 bar and closes below 150 bar, a 25 bar hysteresis band so it
     * does not chatter.
     */
    public static final float VALVE_OPEN_PRESSURE = 175f;
    public static final float VALVE_CLOSE_PRESSURE = 150f;
    /**
     * Auto scram above 185 bar; at 195 bar or more primaryBreak runs every step.
     */
    public static final float SCRAM_PRESSURE = 185f;
    public static final float RUPTURE_PRESSURE = 195f;

    /**
     * Tank capacities in mB; the fuel and waste tanks hold 4000 each and the coolant and steam
     * buffers 8000.
     */
    public static final int FUEL_CAPACITY = 4000;
    public static final int WASTE_CAPACITY = 4000;
    public static final int BUFFER_CAPACITY = 8000;

    /**
     * Physics runs once every STEP ticks, and each step advances DT simulated seconds.
     */
    private static final int STEP = 5;
    private static final float DT = 0.25f;
    private static final float HEAT_PER_POWER = 1.5f;
    /**
     * Delayed neutron fraction: the prompt-critical threshold in the legacy model, and the factor
     * that turns dollars into reactivity in stepNewModel.
     */
    private static final float BETA = 0.0065f;
    private static final float LAMBDA_DELAYED = 0.08f;
    private static final float PROMPT_GENERATION_TIME = 0.001f;
    private static final float LAMBDA_IODINE = 0.0035f;
    private static final float LAMBDA_XENON = 0.0025f;
    private static final float XENON_BURN = 0.006f;
    private static final float XENON_DIRECT = 0.00012f;
    /**
     * Xenon is reported and used as a ratio to this value in the snapshot, tooltip and legacy
     * xenon factor.
     */
    private static final float XENON_EQUILIBRIUM = 0.42588234f;

    /** Cold coolant that the pump feeds into the vessel. */
    public final FluidTank coldBuffer = new FluidTank(BUFFER_CAPACITY,
            stack -> stack.getFluid() == ModFluids.PRIMARY_COOLANT_COLD.get()
                    || stack.getFluid() == Fluids.WATER);
    /** Steam produced by boiling in {@link #boil}. */
    public final FluidTank outBuffer = new FluidTank(BUFFER_CAPACITY,
            stack -> stack.getFluid() == ModFluids.STEAM.get());
    /** Enriched uranyl nitrate fuel. */
    public final FluidTank fuel = new FluidTank(FUEL_CAPACITY,
            stack -> stack.getFluid() == ModFluids.ENRICHED_URANYL_NITRATE.get());
    /** Steam vented through the relief valve. */
    public final FluidTank steam = new FluidTank(BUFFER_CAPACITY,
            stack -> stack.getFluid() == ModFluids.STEAM.get());
    /** Spent fuel solution produced as the fuel burns. */
    public final FluidTank waste = new FluidTank(WASTE_CAPACITY,
            stack -> stack.getFluid() == ModFluids.SPENT_FUEL_SOLUTION.get());

    // Assembly state
    private boolean assembled;
    /**
     * Translation key of the current assembly problem, empty while assembled; problemArg is passed
     * into the key as a position or size text.
     */
    private String problem = "reactor.goingnuclear.problem.not_scanned";
    private String problemArg = "";
    /**
     * Number of fuel channel blocks found by scan; power() scales flux by it.
     */
    private int channelCount;
    /**
     * Rod drives in the top layer of the box.
     */
    private int rodCount;
    /** Rod drives standing over a fuel column, out of {@link #columnCount} fuel columns. */
    private int rodColumns;
    /**
     * Distinct x,z columns that hold at least one fuel channel.
     */
    private int columnCount;
    /**
     * Graphite moderator blocks inside the box; valves counts relief ports, and with zero the
     * relief valve never opens.
     */
    private int graphite;
    private int valves;

    /** Latest report of each heat sink, keyed by position. */
    private final HashMap<Long, HeatReport> boilerReports = new HashMap<>();
    /** Heat the core produced this step, converted into steam in {@link #boil}. */
    private double heatBudget;
    /**
     * Fractional remainders carried between steps so sub-mB amounts are not lost: 0.4 mB of steam
     * per step emits 1 mB after three steps and keeps 0.2.
     */
    private double steamAcc;
    private double waterAcc;
    /**
     * Guards the first_steam award; not saved, so it can fire again after a reload.
     */
    private boolean steamAwarded;
    /** Smoothed steam output rate. */
    private float steamRate;
    /**
     * Most coolant moved from the cold buffer into the vessel in one step.
     */
    private static final int FEED_PER_STEP = 4000;

    /** Hot leg temperature in C from the plant simulation, NaN until known. */
    private double lastHotLegC = Double.NaN;
    /** Summed steam rate reported by the heat sinks. */
    private double chainSteamPerSec;
    /** Highest buffer fill among the reported heat sinks. */
    private double chainFill;
    /** True while at least one heat sink reports to this controller. */
    private boolean chainLinked;

    // Physics state (persistent)

    /** Total primary coolant, mB of water. */
    private int vesselCoolant;
    /**
     * Total coolant the vessel can hold, 1000 mB per interior space block, set by scan and never
     * below 1000.
     */
    private int vesselCapacity = 1000;
    /** Normalized neutron flux. */
    private float flux = 1e-6f;
    /**
     * Multiplication factor for display; computed by the legacy model, derived from dollars in
     * stepNewModel, and fixed at 1 or 0 in the simple model.
     */
    private float kEff;
    private float iodine;
    private float xenon;
    /**
     * Enrichment falls as fuel burns and is mixed by volume in onFuelAdded; poison rises with
     * burnup, capped at 0.12 in the legacy model.
     */
    private float enrichment;
    private float poison;
    private float temperature = AMBIENT;
    private float decayHeat;
    /**
     * Primary pressure in bar; flowRate relaxes toward four times the pump percentage, so it
     * settles at 400 at full flow.
     */
    private float pressure = 1f;
    private float flowRate;

    /**
     * Plant simulation, built on first use by plant() and dropped on meltdown, on startHot and on
     * read.
     */
    private PlantSim plant;
    /** Physics history across ticks, used by the physics readout. */
    private final ReactorPhysics.History physHistory = new ReactorPhysics.History();
    /**
     * Physics readout cache, filled by extNumbers and cleared after every plant step so it is
     * computed at most once per step.
     */
    @Nullable
    private PhysicsReadout physics;
    /** Scram state of the last step, to reset the plant trip once the scram is released. */
    private boolean lastScram;
    /**
     * Written with the saved state.
     */
    private static final int DATA_VERSION = 2;

    /**
     * Rod insertion 0 to 100; any scram forces it to 100.
     */
    private int insertion = 100;
    private boolean scram;
    private boolean valveOpen;
    private boolean pumpOn = true;
    /**
     * Forces the relief valve open while coolant remains; valveBurst counts steps until a burst
     * incident closes it again.
     */
    private boolean manualValve;
    private int valveBurst;
    /**
     * 0 before any unconfined blast, 1 after the first steam or hydrogen blast outside
     * containment, 2 after a meltdown explosion; limits unconfined blasts to one.
     */
    private int blastCount;
    /**
     * Hydrogen ignites above 60 when accidents are enabled.
     */
    private float hydrogen;
    /**
     * Fuel damage 0 to 100; reaching 100 triggers meltdown.
     */
    private float fuelDamage;
    private boolean containmentSealed;
    /**
     * -1 means no sealed containment; otherwise bar of overpressure.
     */
    private float containmentPressure = -1f;
    private int containmentVolume;
    private float radiation;
    /**
     * Glow level last pushed to the channels: -1 unlit, 0 to 3 lit, -2 forces the next push.
     */
    private int glowLevel = -1;
    private boolean hadSteam;
    /**
     * True while prompt critical, so the warning is broadcast only on entry.
     */
    private boolean excursion;
    /** Fractional fuel burn carried over between steps. */
    private float fuelBurn;
    /**
     * Counts down 600 ticks after a meltdown; while above zero getState reports MELTDOWN even
     * though the reactor is disassembled.
     */
    private int meltdownTicks;
    /**
     * Tick counter driving every cadence; not saved, so after a load it reaches 1 on the first
     * tick and a scan runs at once.
     */
    private int timer;

    /**
     * Bounding box of the last scan, used by containment scans, blasts and corium placement.
     */
    private BlockPos boxMin = BlockPos.ZERO;
    private BlockPos boxMax = BlockPos.ZERO;
    /**
     * Positions from the last scan; lastDrives only changes on a successful scan.
     */
    private List<BlockPos> lastChannels = List.of();
    private List<BlockPos> lastPorts = List.of();
    private List<BlockPos> lastDrives = List.of();
    /** Last rod state sent to the drives. */
    private int pushedInsertion = -1;
    private boolean pushedScram;
    /** Interior air blocks used to display coolant as water. List is empty when not assembled. */
    private List<BlockPos> interiorAir = List.of();

    /**
     * Above this temperature alarm() is true.
     */
    public static final float WARN_TEMPERATURE = 680f;
    /**
     * Reference temperature passed to ChainMath.temperatureFactor when boiling.
     */
    private static final double BOIL_REFERENCE_C = 150.0;
    /**
     * A positive period under this many seconds trips the reactor when PERIOD_TRIP is on.
     */
    public static final double SHORT_PERIOD = 10.0;
    /**
     * mB of steam produced per unit of heat taken from the budget.
     */
    public static final double STEAM_PER_HEAT = 2.0;
    /**
     * Set by rodTarget; read by stepNewModel for the shutdown rod target and by pushRods for the
     * shown rod position.
     */
    private boolean rodStop;

    /** Attaches the rod insertion scroll box to the controller front. */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The range is 0 to 100 shown as a percent. The callback skips setInsertion when the value
        // already equals insertion, as it does after syncRodBox.
        rodBox = new ScrollValueBehaviour(Component.translatable("reactor.goingnuclear.rod_box"), this, new FrontBox())
                .between(0, 100)
                .withFormatter(value -> value + "%")
                .withCallback(value -> {
                    if (value != insertion) {
                        setInsertion(value);
                    }
                });
        rodBox.setValue(insertion);
        behaviours.add(rodBox);
    }

    /**
     * Runs each server tick after the step, so clamps, scrams and rod stops show on the box.
     */
    private void syncRodBox() {
        if (rodBox != null && rodBox.getValue() != insertion) {
            rodBox.setValue(insertion);
        }
    }

    public ReactorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_CONTROLLER.get(), pos, state);
    }

    // Queries and Goggles

    public boolean isAssembled() {
        return assembled;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getRadiation() {
        return radiation;
    }

    /** Rod insertion percentage, 100 = fully inserted in the core and 0 = fully withdrawn. */
    public int getInsertion() {
        return insertion;
    }

    public boolean isScrammed() {
        return scram;
    }

    /** True while scrammed or above the warning temperature. */
    public boolean alarm() {
        // Only an assembled reactor alarms: for example 700 C unscrammed alarms, 650 C does not.
        return assembled && (scram || temperature > WARN_TEMPERATURE);
    }

    public boolean isVenting() {
        return valveOpen;
    }

    private float powerFraction() {
        return flux;
    }

    /**
     * Absolute power: flux times channel count, at least one channel; flux 0.5 with 12 channels
     * gives 6.
     */
    private float power() {
        return flux * Math.max(1, channelCount);
    }

    /**
     * The first match wins, so the order sets priority: at 850 C with flux 0.5 the state is
     * OVERHEATED, not POWER. MELTDOWN is checked before assembly.
     */
    public ReactorState getState() {
        if (meltdownTicks > 0) {
            return ReactorState.MELTDOWN;
        }
        if (!assembled) {
            return ReactorState.COLD;
        }
        if (fuelDamage > 5f) {
            return ReactorState.FUEL_DAMAGE;
        }
        // Overheated also above 170 bar, 5 below the valve opening pressure.
        if (temperature > 800f || pressure > VALVE_OPEN_PRESSURE - 5f) {
            return ReactorState.OVERHEATED;
        }
        // POWER needs both flux above 0.1 and at least 250 C; a hot core with less flux falls
        // through to CRITICAL.
        if (flux > 0.1f && temperature >= 250f) {
            return ReactorState.POWER;
        }
        if (flux > 0.001f) {
            return ReactorState.CRITICAL;
        }
        return temperature > AMBIENT + 60f ? ReactorState.HEATING : ReactorState.COLD;
    }

    public ReactorSnapshot snapshot() {
        // Xenon goes out as a ratio to equilibrium, and containment pressure as -1 when not
        // sealed.
        return new ReactorSnapshot(true, assembled, getState(), scram, valveOpen,
                temperature, pressure, power(), decayHeat,
                xenon / XENON_EQUILIBRIUM, radiation,
                insertion, fuel.getFluidAmount(), fuel.getCapacity(),
                vesselCoolant, vesselCapacity,
                waste.getFluidAmount(), waste.getCapacity(),
                kEff, flux, enrichment, poison,
                flowRate, containmentSealed ? containmentPressure : -1f, hydrogen, fuelDamage,
                channelCount, rodCount, graphite, pumpOn, manualValve, extNumbers());
    }

    /**
     * Extended readout from the plant simulation, passed along with the snapshot as a number array.
     * All zero while there is no plant simulation.
     */
    private float[] extNumbers() {
        // Fixed layout of 144 numbers: slots 0 to 27 from the snapshot and chain, 28 to 35 axial
        // shape, 36 to 43 fuel temperatures in C, 44 to 47 core values, then the physics readout
        // from PhysicsExt.write, and 133 to 143 the rod reactivity curve.
        float[] e = new float[144];
        PlantSnapshot p = plantSnapshot();
        if (p == null) {
            return e;
        }
        e[0] = (float) p.reactivityDollars();
        // Non-finite periods become 0 and the rest are clamped to plus or minus 999 seconds.
        e[1] = (float) Math.max(-999, Math.min(999, Double.isFinite(p.periodSeconds()) ? p.periodSeconds() : 0));
        e[2] = (float) p.rodReserveDollars();
        e[3] = (float) p.xenonWorth();
        e[4] = (float) p.boronPpm();
        // DNBR capped at 9.99.
        e[5] = (float) Math.min(9.99, p.minDnbr());
        e[6] = (float) p.voidPercent();
        e[7] = (float) p.axialOffset();
        e[8] = (float) p.thermalPower();
        e[9] = (float) p.sgLevel();
        e[10] = (float) p.steamFlow();
        e[11] = (float) p.electricFraction();
        e[12] = p.tripMask();
        e[13] = p.alarms();
        e[14] = p.inesLevel();
        // Kelvin to Celsius.
        e[15] = (float) (p.hotLegK() - 273.15);
        e[16] = (float) (p.coldLegK() - 273.15);
        // Marks that plant data is present; without a plant the whole array stays zero.
        e[17] = 1f;
        CoreModel core = plant.core;
        e[18] = (float) p.rodRegulating();
        e[19] = (float) p.rodShutdown();
        e[20] = (float) p.feedbackDollars();
        e[21] = (float) p.fuelDollars();
        e[22] = (float) p.boronWorth();
        e[23] = (float) p.samariumWorth();
        e[24] = (float) (p.maxFuelK() - 273.15);
        e[25] = (float) (p.maxCladK() - 273.15);
        e[26] = (float) chainSteamPerSec;
        e[27] = chainLinked ? 1f : 0f;
        double[] shape = core.shape(),
                temps = core.fuelTemps();
        // Only the first eight axial nodes are sent; shorter arrays are padded with zeros.
        for (int i = 0; i < 8; i++) {
            e[28 + i] = i < shape.length ? (float) shape[i] : 0f;
            e[36 + i] = i < temps.length
                    ? (float) (temps[i] - 273.15)
                    : 0f;
        }
        e[44] = (float) core.rodWorthDollars();
        e[45] = (float) p.meltFraction();
        e[46] = (float) p.hydrogenKgTotal();
        e[47] = (float) p.containmentBar();
        // Physics analysis, cached until the next simulation step.
        if (physics == null) {
            physics = ReactorPhysics.analyze(plant, p, physHistory);
        }
        PhysicsExt.write(e, physics);
        // Reactivity as a function of regulating rod position in 10% steps (133..143).
        for (int i = 0; i < 11; i++) {
            // Reactivity at regulating rod positions 0.0, 0.1 up to 1.0, with the shutdown rod
            // left where it is.
            e[133 + i] = (float) core.reactivityWithRods(i / 10.0, p.rodShutdown());
        }
        return e;
    }

    // Inputs

    public void changeInsertion(int delta) {
        // Relative change; the clamp to 0..100 happens in setInsertion.
        setInsertion(insertion + delta);
    }

    /**
     * A rod command releases a scram only when no redstone is present, and a held scram pins the
     * rods: with redstone on, setInsertion(40) leaves insertion at 100.
     */
    public void setInsertion(int value) {
        if (scram && !anyRedstonePowered()) {
            // A rod command resets the scram once redstone is off.
            scram = false;
        }
        insertion = Math.max(0, Math.min(100, value));
        if (scram) {
            insertion = 100;
        }
        changed();
    }

    /**
     * Clears the scram only without redstone, and leaves the rods where they are.
     */
    public void powerOn() {
        if (!anyRedstonePowered()) {
            scram = false;
            changed();
        }
    }

    /** Fully inserts the rods. */
    public void powerOff() {
        // Does not set scram, so the rods can be withdrawn again at once.
        insertion = 100;
        changed();
    }

    public void togglePump() {
        pumpOn = !pumpOn;
        changed();
    }

    public void toggleManualValve() {
        manualValve = !manualValve;
        changed();
    }


    /** Scram requested from outside the reactor. */
    public void remoteScram() {
        // Only on the server, while assembled and not already scrammed; it is reported as a manual
        // scram.
        if (level instanceof ServerLevel sl && assembled && !scram) {
            triggerScram(sl, false);
        }
    }

    /**
     * Fills the vessel to capacity without drawing on the cold buffer.
     */
    public void fillVessel() {
        vesselCoolant = vesselCapacity;
        changed();
    }

    /** Puts the reactor straight into operation at the given power fraction. */
    public void startHot(double power) {
        // In simple mode the rods are set to match the power: power 0.7 gives insertion 30, with
        // flux set directly and the core at 290 C.
        if (level instanceof ServerLevel && Config.PHYSICS_MODE.get() == Config.PhysicsMode.SIMPLE) {
            insertion = (int) Math.round(100 * (1 - power));
            scram = false;
            lastScram = false;
            flux = (float) power;
            temperature = AMBIENT + 270f;
            changed();
            return;
        }
        if (level instanceof ServerLevel) {
            // Throws away any existing simulation so startAtPower begins from a fresh one.
            plant = null;
            physics = null;
            PlantSim sim = plant();
            applyDesign(sim, fuel.getFluidAmount() > 0, Math.max(1, channelCount));
            sim.startAtPower(power);
            // Rods are set to the regulating position the simulation chose, rounded to a whole
            // percent.
            insertion = (int) Math.round(sim.core.rodRegulating() * 100);
            sim.core.setRodsInstant(insertion / 100.0, 0);
            // The boron is shifted by the reactivity left at that rounded rod position divided by
            // the boron worth per ppm, so the core starts critical there.
            double rho = sim.core.reactivityWithRods(insertion / 100.0, 0);
            sim.core.setBoronNow(sim.core.boronPpm() - rho / sim.cfg.boronWorthPerPpm);
            scram = false;
            lastScram = false;
            // Flux and temperature are copied from the simulation so the other fields agree with
            // it.
            flux = (float) sim.core.power();
            temperature = (float) (sim.core.meanFuelTemp() - 273.15);
            changed();
        }
    }

    public void requestScan() {
        // Timer 0 makes the next tick reach 1, and 1 mod 40 is 1, so the scan runs on the next
        // server tick.
        timer = 0;
    }

    // ── Lifecycle ───────────────────────────

    /** Drops client effects, the radiation source and the displayed water. */
    @Override
    public void invalidate() {
        // Client effects are keyed by position and removed only on the client; the displayed water
        // is removed only on the server.
        if (level != null && level.isClientSide) {
            ReactorEffects.remove(worldPosition);
        }
        Radiation.unregister(this);
        if (level instanceof ServerLevel sl) {
            clearWaterBlocks(sl);
        }
        super.invalidate();
    }

    /** Stops the radiation source when the chunk unloads. */
    @Override
    public void onChunkUnloaded() {
        Radiation.unregister(this);
        super.onChunkUnloaded();
    }

    // ── Tick ───────────────────────────────────

    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorControllerBlockEntity be) {
        // The base SmartBlockEntity tick runs first, then the reactor step, then the box is synced
        // to the resulting insertion.
        be.tick();
        be.tick((ServerLevel) level);
        be.syncRodBox();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ReactorControllerBlockEntity be) {
        be.tick();
    }

    private boolean anyRedstonePowered() {
        // True for a redstone signal on any side of the controller.
        return level != null && level.hasNeighborSignal(worldPosition);
    }

    public int comparatorSignal() {
        // Scales temperature to 0..15 against the meltdown point: 900 C gives 7.5, rounded to 8.
        return Math.min(15, Math.round(temperature / MELTDOWN_TEMPERATURE * 15f));
    }

    private void tick(ServerLevel level) {
        // Scans run on ticks 1, 41, 81 and so on, offset from the step ticks.
        timer++;
        if (meltdownTicks > 0) {
            meltdownTicks--;
        }

        if (timer % 40 == 1) {
            // Structure check every 40 ticks.
            scan(level);
        }

        // Runs every tick, not just on step ticks, so rod commands reach the drives quickly.
        pushRods(level);

        // The rest runs only every STEP ticks.
        if (timer % STEP != 0) {
            return;
        }

        if (!assembled) {
            // Not assembled: temperature and flux decay without any physics.
            Radiation.unregister(this);
            temperature += (AMBIENT - temperature) * 0.05f;
            flux = Math.max(1e-6f, flux * 0.5f);
            radiation = Math.max(0f, radiation - 2f);
            pressure = 1f;
            return;
        }

        Radiation.register(this);
        // Counts down burst steps; at zero the forced opening ends, 60 steps or 300 ticks after
        // the burst.
        if (valveBurst > 0 && --valveBurst == 0) {
            manualValve = false;
        }

        // About one incident per 900 steps while flux is above 0.05 and not scrammed, when
        // enabled.
        if (Config.RANDOM_INCIDENTS.get() && flux > 0.05f && !scram && level.random.nextInt(900) == 0) {
            randomIncident(level);
        }

        // A redstone signal scrams the reactor; automatic scram on temperature or pressure limits.
        if (anyRedstonePowered() && !scram) {
            // Redstone scrams are reported as manual; the limit scram below is reported as
            // automatic.
            triggerScram(level, false);
        }
        if (Config.AUTO_SCRAM.get()
                && !scram
                && (temperature > SCRAM_TEMPERATURE || pressure > SCRAM_PRESSURE)) {
            triggerScram(level, true);
        }
        // A scram pins the rods fully in on every step.
        if (scram) {
            insertion = 100;
        }

        // Refill the vessel from the cold buffer.
        float vesselFill = (float) vesselCoolant / Math.max(1, vesselCapacity);
        if (vesselCoolant < vesselCapacity && coldBuffer.getFluidAmount() > 0) {
            // Moves the least of the buffer contents, 4000 mB and the free vessel space.
            int moved = Math.min(Math.min(coldBuffer.getFluidAmount(), FEED_PER_STEP), vesselCapacity - vesselCoolant);
            coldBuffer.drain(moved, IFluidHandler.FluidAction.EXECUTE);
            vesselCoolant += moved;
        }

        // Pump flow drops once the vessel is less than 80% full.
        int flowPercent = pumpOn
                ? Math.round(100f * Math.min(1f, vesselFill / 0.8f))
                : 0;
        // flowRate closes 30% of its gap to four times the flow percentage each step.
        flowRate += (flowPercent * 4f - flowRate) * 0.3f;

        // Fill recomputed after the refill for the physics below.
        vesselFill = (float) vesselCoolant / Math.max(1, vesselCapacity);
        boolean fueled = fuel.getFluidAmount() > 0;
        int N = Math.max(1, channelCount);
        boolean simple = Config.PHYSICS_MODE.get() == Config.PhysicsMode.SIMPLE;
        // The plant simulation runs only when not simple and USE_NEW_MODEL is on; with neither,
        // the legacy model below runs.
        boolean plantSim = !simple && Config.USE_NEW_MODEL.get();
        if (plantSim) {
            stepNewModel(level, flowPercent, vesselFill, fueled, N);
        }
        if (simple) {
            stepSimple(level, flowPercent, vesselFill, fueled, N);
        }

        // Legacy model: kEff from fuel, geometry, coolant, rods, temperature, xenon and poison.
        if (!plantSim && !simple) {
            float enrichBonus = fueled ? enrichment : 0f;
            // Fuel quality from enrichment: enrichment 3 gives 0.86 + 0.42 - 0.072 = 1.208. An
            // empty tank counts as zero enrichment.
            float fuelTerm = 0.86f + 0.14f * enrichBonus - 0.008f * enrichBonus * enrichBonus;

            // Square root of the fuel load against 150 mB per channel, capped at 1: 600 mB over 10
            // channels gives sqrt(0.4), about 0.63.
            float fuelFraction = (float) Math.sqrt(Math.min(1f, fuel.getFluidAmount() / (N * 150f)));

            // Larger cores leak fewer neutrons.
            float tightness = 1f - 0.18f / (float) Math.sqrt(N);

            // Hot coolant moderates less, graphite adds moderation.
            float coolantFactor = 0.82f
                    + 0.18f * vesselFill
                    * Math.max(0.5f, 1f - 0.0016f * (Math.min(temperature, 650f) - 300f))
                    + Math.min(0.08f, graphite * 0.01f);

            // Rod worth saturates with column coverage: at full coverage rodRatio is 4/3, and full
            // insertion gives 1 - 0.55 × 0.845, about 0.535.
            float rodFactor = 1f - 0.55f * (1f - (float) Math.exp(-1.4f * rodRatio(N))) * insertion / 100f;

            // Doppler loses 0.004% per degree above 300 C.
            float dopplerFactor = 1f - 0.00004f * Math.max(0f, temperature - 300f);
            // Xenon removes 3.2% per equilibrium load, counted up to three loads, so at worst
            // 0.904.
            float xenonFactor = 1f - 0.032f * Math.min(3f, xenon / XENON_EQUILIBRIUM);

            kEff = fueled
                    ? fuelTerm * fuelFraction * tightness * coolantFactor
                            * rodFactor * dopplerFactor * xenonFactor
                            * (1f - poison)
                    : 0f;

            // Point kinetics: delayed-neutron growth below prompt critical, prompt growth above it.
            float rho = kEff > 0 ? (kEff - 1f) / kEff : -1f;
            // Above beta, growth is prompt, (rho - beta)/0.001 capped at 25 per second. Between
            // zero and beta it is delayed: rho 0.003 gives 0.08 × 0.003/0.0035, about 0.069 per
            // second. Below zero it decays at rho/0.02, no faster than -2.
            float rate
                    = rho >= BETA
                    ? Math.min(25f, (rho - BETA) / PROMPT_GENERATION_TIME)
                    : rho > 0
                            ? LAMBDA_DELAYED * rho / (BETA - rho)
                            : Math.max(-2f, rho / 0.02f);
            // Broadcasts once on entering prompt criticality and clears the flag on leaving it.
            if (rho >= BETA && !excursion) {
                excursion = true;
                broadcast(level, "reactor.goingnuclear.prompt_critical", ChatFormatting.DARK_RED);
            } else if (rho < BETA) {
                excursion = false;
            }
            // Exponential growth over DT plus a small source term, clamped to 1e-6..8. A rate of
            // 0.069 multiplies flux by about 1.017 per step.
            flux = (float) (flux * Math.exp(rate * DT)) + 5e-7f;
            flux = Math.max(1e-6f, Math.min(8f, flux));
            if (!fueled) {
                flux = 1e-6f;
            }

            // Awards critical the first time flux passes 0.01; hadSteam is saved, so this happens
            // once per reactor.
            if (!hadSteam && flux > 0.01f) {
                hadSteam = true;
                Radiation.awardNear(level, worldPosition, 24, "critical");
            }

            // Decay heat follows power and fades slowly after shutdown.
            float power = power();
            // Decay heat follows 7% of current power and, after a drop, decays by 0.3% per step;
            // tiny values snap to zero.
            decayHeat = Math.max(decayHeat * 0.997f, power * 0.07f);
            if (decayHeat < 0.001f) {
                decayHeat = 0f;
            }
            // Iodine relaxes toward flux. Xenon gains from direct yield and iodine decay, and
            // loses by its own decay plus burnout proportional to flux.
            iodine += LAMBDA_IODINE * (flux - iodine) * DT;
            xenon += (XENON_DIRECT * flux
                    + LAMBDA_IODINE * iodine
                    - (LAMBDA_XENON + XENON_BURN * flux) * xenon) * DT;
            xenon = Math.max(0f, xenon);
        }

        // Heat available for boiling this step.
        float power = power();
        // Full-scale heat available to the turbines, from config.
        double maxGen = (double) Config.TURBINES_PER_PLANT.get() * Config.GENERATOR_MAX_OUTPUT.get();
        // In the legacy model decayHeat comes from power(), which includes the channel count, so
        // it is divided by N to put it on the same scale as flux.
        double drawn = plantSim && plant != null
                ? plant.core.thermalPower()
                : simple
                        ? flux + decayHeat
                        : flux + decayHeat / Math.max(1, N);
        // With no fuel and next to no heat, nothing boils.
        heatBudget = fueled || drawn > 1e-3
                ? Math.max(0, drawn) * maxGen * DT
                : 0;
        boil(level);

        if (fueled) {
            // mB burned this step: power 10 with a 100000 tick lifetime burns 10 × 5 × 1000 /
            // 100000 = 0.5 mB per step.
            float burnMb = power * STEP * 1000f / Config.FUEL_LIFETIME_TICKS.get();
            fuelBurn += burnMb;
            if (fuelBurn >= 1f) {
                // Only whole mB are drained; the fraction carries over to later steps.
                int target = (int) fuelBurn;
                fuelBurn -= target;
                int before = fuel.getFluidAmount();
                int burned = fuel.drain(target, IFluidHandler.FluidAction.EXECUTE).getAmount();
                waste.fill(new FluidStack(ModFluids.SPENT_FUEL_SOLUTION.get(), burned),
                        IFluidHandler.FluidAction.EXECUTE);
                // Enrichment falls by 45% of the burned share: burning 10 of 1000 mB at enrichment
                // 3 drops it by 0.0135. It never goes below 0.2.
                enrichment = Math.max(0.2f,
                        enrichment - enrichment * 0.45f * burned / Math.max(1, before));
                // Poison grows with burnup relative to core size, capped at 0.12.
                poison = Math.min(0.12f, poison + burned / (5000f * N));
            }
        }

        setChannelGlow(level, glowFor(fueled, flux));
        if (!plantSim && !simple) {
            // Heat in from fission and decay, out through the pumped coolant.
            float heatIn = (power + decayHeat) * HEAT_PER_POWER;
            // Full flow at 630 C removes 100 × 0.0005 × 300 = 15 degrees per step.
            float heatOut = flowPercent * 0.0005f * Math.max(0f, temperature - COOLANT_INLET_TEMPERATURE);
            // Below half full, removal scales linearly with fill: a quarter full removes half as
            // much.
            if (vesselFill < 0.5f) {
                heatOut *= vesselFill * 2f;
            }
            temperature += heatIn - heatOut;
            // Slow loss to ambient.
            temperature -= (temperature - AMBIENT) * 0.002f;
            temperature = Math.max(AMBIENT, temperature);

            // Pressure follows temperature, scaled by how full the vessel is.
            float pressureT = Math.min(1.35f, Math.max(0f, (temperature - AMBIENT) / 800f));
            pressure = 1f + NOMINAL_PRESSURE * pressureT * (0.4f + 0.6f * vesselFill);
        }

        // Runs every step, whatever the model.
        updateReliefValve(level);

        // A rupture drops pressure to 2 bar and spills most of the coolant.
        if (pressure >= RUPTURE_PRESSURE) {
            primaryBreak(level);
        }

        // Warning sounds and smoke when the core gets very hot.
        if (temperature > SCRAM_TEMPERATURE + 200f && timer % 60 == 0) {
            level.playSound(null, worldPosition, SoundEvents.WARDEN_HEARTBEAT, SoundSource.BLOCKS, 3f, 0.5f);
            level.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.5f, 0.3f);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, worldPosition.getX() + 0.5,
                    worldPosition.getY() + 2, worldPosition.getZ() + 0.5, 8, 1.5, 1.0, 1.5, 0.02);
        }

        // Overheated, partly uncovered core produces hydrogen and damages the fuel.
        if (!plantSim && temperature > SCRAM_TEMPERATURE + 100f && vesselFill < 0.6f) {
            float over = temperature - (SCRAM_TEMPERATURE + 100f);
            hydrogen += over * 0.02f;
            fuelDamage = Math.min(100f, fuelDamage + over * 0.01f);
        }
        // With accidents enabled, above 60 the hydrogen has a 1 in 250 chance per step of igniting;
        // within 300 C of meltdown it ignites at once.
        if (Config.ACCIDENTS_ENABLED.get() && hydrogen > 60f
                && (level.random.nextInt(250) == 0 || temperature > MELTDOWN_TEMPERATURE - 300f)) {
            hydrogenExplosion(level);
        }

        updateContainment(level);

        // Target radiation is capped at 100, and radiation closes 10% of its gap to it each step.
        float targetRads = Math.min(100f, power * 5f + decayHeat * 10f
                + Math.max(0f, temperature - 300f) / 15f
                + fuelDamage * 0.6f);
        radiation += (targetRads - radiation) * 0.1f;

        // Meltdown returns early, skipping water, irradiation and sync; meltdown() sends its own
        // update.
        if (temperature >= MELTDOWN_TEMPERATURE || fuelDamage >= 100f) {
            meltdown(level);
            return;
        }

        // Water display every 20 ticks, irradiation every 40, client sync every 10.
        if (timer % 20 == 0) {
            updateWaterBlocks(level);
        }
        if (timer % 40 == 0 && Config.RADIATION_EFFECTS.get()) {
            irradiate(level);
        }
        if (timer % 10 == 0) {
            syncToClient();
        }
        setChanged();
    }

    /** Random incident: a heat disturbance, a spurious trip or a relief valve burst. */
    private void randomIncident(ServerLevel level) {
        // Of ten outcomes, 5 are a 90 degree disturbance, 3 an automatic trip, and 2 a relief
        // valve burst held open for 60 steps.
        int k = level.random.nextInt(10);
        if (k < 5) {
            temperature += 90f;
            broadcast(level, "reactor.goingnuclear.incident.disturbance", ChatFormatting.GOLD);
        } else if (k < 8) {
            broadcast(level, "reactor.goingnuclear.incident.trip", ChatFormatting.RED);
            triggerScram(level, true);
        } else {
            manualValve = true;
            valveBurst = 60;
            broadcast(level, "reactor.goingnuclear.incident.burst", ChatFormatting.YELLOW);
        }
    }

    /** Lazily builds the plant simulation from the current reactor state. */
    private PlantSim plant() {
        // The simulation is seeded from the controller position, uses the configured time
        // compression and rod speed, and trips on low flow at 0.45.
        if (plant == null) {
            var cfg = PlantConfig.standard();
            cfg.timeCompression = Config.TIME_COMPRESSION.get();
            cfg.rodSpeed = Config.ROD_SPEED.get();
            cfg.tripLowFlow = 0.45;
            cfg.seed = worldPosition.asLong();
            plant = new PlantSim(cfg);
            plant.setMode(PlantSim.Mode.DRIVEN);
            double tk = temperature + 273.15;
            // Seeded at the current temperature in kelvin; the second value is 80 K lower, but not
            // below 300 K.
            plant.core.setTemperaturesInstant(tk, Math.max(300, tk - 80));
            // The shutdown rods start fully in only when insertion is 99 or more.
            plant.core.setRodsInstant(insertion / 100.0, insertion >= 99 ? 1 : 0);
            plant.core.setScram(scram);
        }
        return plant;
    }

    /** Passes the built reactor's rod coverage, fuel load, enrichment and graphite to the simulation. */
    private void applyDesign(PlantSim s, boolean fueled, int N) {
        // Coverage normalized so that a rodRatio of 1 gives 1: full coverage, 4/3, gives
        // 0.845/0.753, about 1.12, for a regulating worth of about 13.5. Worth is clamped between
        // 0.05 and 1.2 times 12.
        double curRatio = (1 - Math.exp(-1.4 * rodRatio(N))) / (1 - Math.exp(-1.4));
        s.cfg.regulatingRodWorth = 12 * Math.min(1.2, Math.max(0.05, curRatio));
        // Same fuel load factor as the legacy model; poison counts triple against enrichment, with
        // a floor of 0.1, and an unfueled core gets 0.1.
        double fuelFrac = Math.sqrt(Math.min(1, fuel.getFluidAmount() / (double) (150 * N)));
        s.core.setEnrichment(fueled ? Math.max(0.1, enrichment * fuelFrac * (1 - poison * 3)) : 0.1);
        // 0.15 per graphite block, saturating at 8 blocks.
        s.core.setBonusReactivity(Math.min(1.2, graphite * 0.15));
    }

    /**
     * Time of the last rod stop broadcast, so it repeats at most every 600 ticks; rodHoldSteps
     * blocks withdrawal for up to 20 steps after a rod stop clears.
     */
    private long rodStopNoticed = -1000;
    private int rodHoldSteps;

    /**
     * Regulating rod target. A short period or high power blocks rod withdrawal (rod stop),
     * and an even shorter period or higher power drives the rods in.
     */
    private double rodTarget(ServerLevel level, PlantSim s) {
        // Positions are fractions with 1 fully inserted. While the shutdown rods are not fully out
        // and the rods are commanded out, the regulating rods may not withdraw below where they
        // are.
        double requested = insertion / 100.0;
        double rod = s.core.rodRegulating();
        if (insertion < 99 && s.core.rodShutdown() > 0.001) {
            requested = Math.max(requested, rod);
        }
        double period = s.periodSeconds();
        double power = s.core.power();
        // A period counts only when positive and under 1e8 seconds.
        boolean finitePeriod = period > 0 && period < 1e8;
        // Hold when the period is under 20 s, power is above 0.95, or power projected 60 s ahead
        // would pass 1. Power 0.5 with period 80 gives 0.5 × e^0.75, about 1.06, so hold; a period
        // of 100 gives 0.91, so no hold. A scram never holds.
        boolean hold = !scram && (finitePeriod && period < 20 || power > 0.95
                || finitePeriod && power * Math.exp(60.0 / period) > 1);
        // Drive in on a period under 15 s, power above 1.03, or a 20 s projection above 1.03.
        boolean insert = finitePeriod && period < 15 || power > 1.03
                || finitePeriod && power * Math.exp(20.0 / period) > 1.03;
        // A rod stop only applies while a withdrawal is being requested.
        rodStop = hold && (requested < rod || insertion < 99 && s.core.rodShutdown() > 0);
        if (rodStop) {
            rodHoldSteps = 20;
        } else if (rodHoldSteps > 0 && requested < rod) {
            rodHoldSteps--;
            return rod;
        }
        if (!rodStop) {
            // Insertion is immediate; withdrawal is rate limited to 0.001 per step above 0.3 power
            // and 0.004 below. Rods at 0.5 asked for 0.2 at power 0.5 move to 0.499.
            return Math.max(requested, rod - (power > 0.3 ? 0.001 : 0.004));
        }
        if (level.getGameTime() - rodStopNoticed > 600) {
            rodStopNoticed = level.getGameTime();
            broadcast(level, "reactor.goingnuclear.rod_stop", ChatFormatting.GOLD);
        }
        // Drives the rods in by 0.02 per step, up to fully in.
        if (insert) {
            return Math.min(1.0, Math.max(requested, rod + 0.02));
        }
        // Otherwise honours an insertion and holds against a withdrawal.
        return requested >= rod ? requested : rod;
    }

    private void stepSimple(ServerLevel level, int flowPercent, float vesselFill, boolean fueled, int N) {
        // Flux relaxes toward a target set by rod withdrawal, enrichment and fuel load.
        double k = 0;
        if (fueled) {
            // Target flux is withdrawn bank fraction × enrichment/4 × sqrt(fuel load), capped at
            // 1.2: enrichment 3 at 40% insertion with a full load gives 0.6 × 0.75 = 0.45.
            double enr = Math.max(0, Math.min(1.15, enrichment / 4.0));
            double bank = Math.max(0, Math.min(1.0, 1 - insertion / 100.0));
            k = Math.min(1.2, bank * (enr * Math.sqrt(Math.max(0, Math.min(1, fuel.getFluidAmount() / (N * 150.0))))));
        }
        // First-order lag: each step closes 1 - e^(-0.25/8), about 3.1% of the gap, or about 22%
        // with a time constant of 1 s under scram.
        double tau = scram ? 1.0 : 8.0;
        double next = flux + (k - flux) * (1 - Math.exp(-DT / tau));
        flux = (float) Math.max(1e-6, next);
        // The simple model has no kinetics: kEff reads 1 while fueled, and xenon, iodine and the
        // excursion flag stay cleared.
        kEff = fueled ? 1f : 0f;
        excursion = false;

        decayHeat = Math.max(decayHeat * 0.997f, (float) next * 0.07f);
        if (decayHeat < 0.001f) {
            decayHeat = 0f;
        }
        xenon = 0;
        iodine = 0;

        if (!hadSteam && flux > 0.01f) {
            hadSteam = true;
            Radiation.awardNear(level, worldPosition, 24, "critical");
        }

        // The heat sink reports are refreshed first, so the chain values below are current.
        collectChain(level.getGameTime());
        double maxGen = (double) Config.TURBINES_PER_PLANT.get() * Config.GENERATOR_MAX_OUTPUT.get();
        double q = next + decayHeat;
        // Heat the reporting sinks can take, according to ChainMath.heatSink; removal scales down
        // with pump flow and with fill below half.
        double drawn = ChainMath.heatSink(chainSteamPerSec, maxGen, q);
        double removed = Math.min(1, flowPercent / 100.0) * Math.min(1, vesselFill / 0.5) * drawn;
        double k1 = 3.0;
        // Heating of 3 degrees per second per unit of heat, against cooling proportional to the
        // excess over ambient: with q = 1 and removed = 1 the balance is at 20 + 580 = 600 C.
        temperature = (float) Math.max(AMBIENT,
                temperature + (q * k1 - removed * (k1 / 580.0) * (temperature - AMBIENT)) * DT);

        // Same pressure curve as the legacy model.
        float pressureT = Math.min(1.35f, Math.max(0f, (temperature - AMBIENT) / 800f));
        pressure = 1f
                + NOMINAL_PRESSURE * pressureT * (0.4f + 0.6f * vesselFill);
        // Steam backing up in the chain raises primary pressure.
        pressure += (float) ChainMath.backPressureBar(chainFill, Config.STEAM_BACK_PRESSURE_BAR.get());
    }

    /** One step of the plant simulation, driven by the reactor's pump flow, heat sinks and vessel level. */
    private void stepNewModel(ServerLevel level, int flowPercent, float vesselFill, boolean fueled, int N) {
        // Each step refreshes config and design, sets rod targets and trip state, computes the
        // pressure, steps the simulation, and copies its results into this entity's fields.
        PlantSim s = plant();
        PlantConfig pc = s.cfg;
        pc.timeCompression = Config.TIME_COMPRESSION.get();
        pc.rodSpeed = Config.ROD_SPEED.get();
        s.setProtectionEnabled(Config.USE_PROTECTION.get());
        applyDesign(s, fueled, N);
        // Shutdown rods go fully in at insertion 99 or more, stay where they are during a rod
        // stop, and otherwise withdraw.
        s.setRodTargets(
                rodTarget(level, s),
                insertion >= 99 ? 1 : rodStop
                        ? Math.max(0, s.core.rodShutdown())
                        : 0);
        // The trip is asserted every scrammed step and reset once, on the step the scram clears.
        if (scram) {
            s.manualTrip();
        } else if (lastScram) {
            s.resetTrip();
        }
        lastScram = scram;

        // Primary pressure rises with the square of the outlet temperature's climb toward the inlet reference,
        // plus swelling above the rated coolant temperature, scaled by the vessel level.
        double tl = s.core.outletTemp();
        double pFlow = 0.4 + 0.6 * vesselFill;
        double headroom = Math.max(0, Math.min(1, (tl - 300) / (pc.inletTemp - 300)));
        double pResult = (1 + (pc.ratedPressure - 1) * headroom * headroom
                        + pc.swellBarPerKelvin * Math.max(0, tl - (pc.ratedCoolantTemp + 18)))
                * pFlow;
        collectChain(level.getGameTime());
        // Starts at 1; the branch replaces it with the heat the linked sinks can take and adds
        // their back pressure.
        double bpFill = 1;
        if (chainIsPhysical()) {
            double maxGen = (double) Config.TURBINES_PER_PLANT.get() * Config.GENERATOR_MAX_OUTPUT.get();
            bpFill = ChainMath.heatSink(chainSteamPerSec, maxGen, s.core.thermalPower());
            pResult += ChainMath.backPressureBar(chainFill, Config.STEAM_BACK_PRESSURE_BAR.get());
        }
        s.setDriven(flowPercent / 100.0, bpFill, vesselFill, pResult);
        s.step(DT);
        // The physics history sees zero power while unfueled.
        physHistory.step(DT, fueled ? s.core.power() : 0, pc.timeCompression);
        // Invalidates the cached readout so extNumbers recomputes it from the new state.
        physics = null;

        // Coolant boiled off by the simulation leaves the vessel.
        double leak = s.boilOffRate() * DT * vesselCapacity;
        if (leak >= 1) {
            vesselCoolant = Math.max(0, vesselCoolant - (int) leak);
            addContainmentPressure((float) (leak * 1.7));
        }
        PlantSnapshot ps = s.snapshot();
        lastHotLegC = ps.hotLegK() - 273.15;
        boolean wasUnstable = excursion;
        // Broadcasts only on the step the simulation first reports prompt criticality.
        excursion = ps.prompt();
        if (excursion && !wasUnstable) {
            broadcast(level, "reactor.goingnuclear.prompt_critical", ChatFormatting.DARK_RED);
        }
        // Flux follows simulation power, clamped to 1e-6..8, and sits at the floor without fuel.
        flux = (float) Math.max(1e-6, Math.min(8, ps.power()));
        if (!fueled) {
            flux = 1e-6f;
        }
        // Dollars times beta give reactivity, capped at 0.9, and kEff = 1/(1 - rho): 0.5 dollars
        // give rho 0.00325 and kEff of about 1.0033.
        double rhoBeta = ps.reactivityDollars() * BETA;
        kEff = fueled ? (float) (1 / (1 - Math.min(0.9, rhoBeta))) : 0f;
        iodine = (float) s.core.meanIodine();
        xenon = (float) (s.core.meanXenon() * XENON_EQUILIBRIUM);
        // Per-channel decay heat scaled by the channel count to match power().
        decayHeat = (float) (ps.decayHeat() * N);
        temperature = (float) (ps.meanFuelK() - 273.15);
        pressure = (float) pResult;
        // Hydrogen as a percent of the zirconium hydrogen limit, capped at 100, so the 60 ignition
        // threshold means 60% of it.
        hydrogen = (float) Math.min(100, ps.hydrogenKgTotal() / s.cfg.zirconiumHydrogenKg * 100);
        // Fuel damage only ratchets up; melt counts triple, and more than 25% melt sets 100, which
        // triggers meltdown later this step.
        fuelDamage = Math.max(fuelDamage,
                (float) (Math.max(ps.claddingDamage(), ps.meltFraction() * 3) * 100));
        if (ps.meltFraction() > 0.25) {
            fuelDamage = 100;
        }
        // Protection trips become scrams only when protection is enabled.
        if (ps.tripped() && !scram && Config.USE_PROTECTION.get()) {
            triggerScram(level, true);
        }
        double per = ps.periodSeconds();
        // Period trip on a positive, finite period under SHORT_PERIOD at more than 0.0001 power.
        if (Config.PERIOD_TRIP.get()
                && !scram
                && fueled
                && Double.isFinite(per)
                && per > 0
                && per < SHORT_PERIOD
                && ps.power() > 0.0001) {
            broadcast(level, "reactor.goingnuclear.short_period", ChatFormatting.RED);
            triggerScram(level, true);
        }
        if (!hadSteam && flux > 0.01f) {
            hadSteam = true;
            Radiation.awardNear(level, worldPosition, 24, "critical");
        }
    }

    /** Turns the heat budget into steam: water leaves the vessel and steam goes into the output buffer. */
    private void boil(ServerLevel level) {
        // No steam unless the hot leg drive factor is positive; a drive below 1 reduces the heat
        // that boils.
        double drive = ChainMath.temperatureFactor(hotLegCelsius(), BOIL_REFERENCE_C);
        double steamPerWater = Config.STEAM_PER_WATER.get();
        double outFree = outBuffer.getCapacity() - outBuffer.getFluidAmount();
        // The bottom 10% of the vessel is kept back; the rest is counted in mB of steam it could
        // make.
        double vesselAvail = Math.max(0, vesselCoolant - vesselCapacity * 0.1) * steamPerWater;
        // Heat used is limited by budget × drive and by room in the output buffer and the vessel:
        // budget 100, drive 0.5 and 60 mB free give min(50, 30) = 30, making 60 mB of steam.
        double made = drive <= 0
                ? 0
                : Math.max(0, Math.min(
                heatBudget * Math.min(1, drive),
                Math.min(outFree, vesselAvail) / STEAM_PER_HEAT));
        heatBudget -= made;
        double produced = made * STEAM_PER_HEAT;
        steamAcc += produced;
        int steam = (int) steamAcc;
        steamAcc -= steam;
        if (steam > 0) {
            if (!steamAwarded) {
                steamAwarded = true;
                Radiation.awardNear(level, worldPosition, 24, "first_steam");
            }
            outBuffer.fill(new FluidStack(ModFluids.STEAM.get(), steam), IFluidHandler.FluidAction.EXECUTE);
            // Water leaves the vessel at one mB per steamPerWater mB of steam, with the fraction
            // carried over.
            waterAcc += steam / steamPerWater;
            int boiled = (int) waterAcc;
            waterAcc -= boiled;
            vesselCoolant = Math.max(0, vesselCoolant - boiled);
        }
        // Smoothed steam rate in mB per second, closing 30% of the gap per step; under 1 it snaps
        // to 0.
        steamRate += (float) ((produced / DT - steamRate) * 0.3);
        if (steamRate < 1f) {
            steamRate = 0;
        }
        // The controller reports itself as a heat sink at half its steam rate, so collectChain
        // always sees this boiler while it is fresh.
        reportHeatSink(worldPosition, (float) (steamRate / 2.0), (float) outBuffer.getFluidAmount() / outBuffer.getCapacity(),
                level.getGameTime());
    }

    /** Smoothed steam output rate of this controller. */
    public float steamRate() {
        return steamRate;
    }

    /**
     * One report per position; a newer report replaces the older one.
     */
    private void reportHeatSink(BlockPos pos, float steamPerSec, float fill, long gameTime) {
        boilerReports.put(pos.asLong(), new HeatReport(steamPerSec, fill, gameTime));
    }

    /** Sums the heat sink reports into the chain values; reports older than 100 ticks are dropped. */
    private void collectChain(long gameTime) {
        // Reports older than 100 ticks are removed. Rates of live reports add up, while fill takes
        // the fullest sink: sinks at 40 and 60 per second with fills 0.2 and 0.7 give 100 and 0.7.
        double steam = 0;
        double fill = 0;
        int live = 0;
        var it = boilerReports.values().iterator();
        while (it.hasNext()) {
            HeatReport report = it.next();
            if (gameTime - report.gameTime > 100) {
                it.remove();
                continue;
            }
            steam += report.rate;
            fill = Math.max(fill, report.fill);
            live++;
        }
        chainSteamPerSec = steam;
        chainFill = fill;
        chainLinked = live > 0;
    }

    public boolean chainIsPhysical() {
        return true;
    }

    /** Hot leg temperature from the plant simulation, or the core temperature without one. */
    public double hotLegCelsius() {
        // Falls back to the core temperature until the plant simulation has produced a hot leg
        // value.
        return plant != null && !Double.isNaN(lastHotLegC)
                ? lastHotLegC
                : temperature;
    }

    /** Summed steam rate reported by the heat sinks. */
    public double chainSteam() {
        return chainSteamPerSec;
    }

    /** Current plant simulation snapshot, or null without a plant simulation. */
    @Nullable
    public PlantSnapshot plantSnapshot() {
        return plant == null ? null : plant.snapshot();
    }

    private void broadcast(ServerLevel level, String key, ChatFormatting color) {
        // Shown on the action bar of players within 32 blocks.
        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(32))) {
            p.displayClientMessage(Component.translatable(key).withStyle(color), true);
        }
    }

    /**
     * Scram pins the rods, plays the scram sound, and tells players within 16 blocks whether it
     * was automatic.
     */
    private void triggerScram(ServerLevel level, boolean auto) {
        scram = true;
        insertion = 100;
        level.playSound(null, worldPosition, ModSounds.SCRAM.get(), SoundSource.BLOCKS, 1.6f, 1.0f);
        Radiation.awardNear(level, worldPosition, 24, "scram");
        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(16))) {
            p.displayClientMessage(Component.translatable(auto
                    ? "reactor.goingnuclear.auto_scram"
                    : "reactor.goingnuclear.scram").withStyle(ChatFormatting.RED), true);
        }
        changed();
    }

    /** Relief valve with pressure hysteresis, manual opening and a chance of sticking open. */
    private void updateReliefValve(ServerLevel level) {
        // The valve starts from its current state. A manual opening needs at least one relief port
        // and some coolant. Automatic opening is above 175 bar. Closing is below 150 bar or on an
        // empty vessel, except that with the stuck chance it stays open.
        boolean want = valveOpen;
        if (valves > 0 && manualValve && vesselCoolant > 0) {
            want = true;
        } else if (!want && valves > 0 && pressure > VALVE_OPEN_PRESSURE) {
            want = true;
        } else if (want && (pressure < VALVE_CLOSE_PRESSURE || vesselCoolant <= 0)) {
            want = level.random.nextFloat() < Config.STUCK_VALVE_CHANCE.get();
        }
        if (want) {
            // Vents up to 80 mB of coolant per step, adds 1.7 per mB to the containment, and puts
            // three times the coolant amount into the steam tank.
            int dose = Math.min(vesselCoolant, 80);
            vesselCoolant -= dose;
            addContainmentPressure(dose * 1.7f);
            steam.fill(new FluidStack(ModFluids.STEAM.get(), dose * 3), IFluidHandler.FluidAction.EXECUTE);
            // Venting sound and steam cloud at every relief port.
            if (timer % 10 == 0) {
                for (BlockPos portPos : lastPorts) {
                    if (level.getBlockEntity(portPos) instanceof ReactorPortBlockEntity p
                            && p.kind() == ReactorPortKind.RELIEF) {
                        level.playSound(null, portPos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS,
                                1.4f, 0.55f + level.random.nextFloat() * 0.2f);
                        level.sendParticles(ParticleTypes.CLOUD,
                                portPos.getX() + 0.5, portPos.getY() + 1.0, portPos.getZ() + 0.5,
                                12, 0.15, 0.4, 0.15, 0.12);
                    }
                }
            }
        }
        // Port venting flags are only touched when the valve changes state.
        if (want != valveOpen) {
            valveOpen = want;
            for (BlockPos p : lastPorts) {
                if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port
                        && port.kind() == ReactorPortKind.RELIEF) {
                    port.setVenting(want);
                }
            }
            changed();
        }
    }

    /** Steam released into a sealed containment raises its pressure. */
    private void addContainmentPressure(float mb) {
        // Only a sealed containment with volume counts: 80 mB into a volume of 100 adds 80/6000,
        // about 0.013 bar.
        if (containmentSealed && containmentVolume > 0) {
            containmentPressure += mb / (containmentVolume * 60f);
        }
    }

    /** Primary circuit rupture: a steam explosion, most of the coolant lost. */
    private void primaryBreak(ServerLevel level) {
        double cx = worldPosition.getX() + 0.5;
        double cy = worldPosition.getY() + 0.5;
        double cz = worldPosition.getZ() + 0.5;
        // An unsealed rupture blasts only the first time; a sealed one blasts each time.
        if (!containmentSealed && blastCount == 0) {
            blastCount = 1;
            Blasts.steamExplosion(level, cx, cy, cz, 4f, false);
        } else if (containmentSealed) {
            Blasts.steamExplosion(level, cx, cy, cz, 4f, true);
        }
        // Loses 85% of the coolant, and resets pressure to 2 bar so the rupture does not repeat
        // next step by itself.
        int spill = (int) (vesselCoolant * 0.85f);
        vesselCoolant -= spill;
        addContainmentPressure(spill * 1.7f);
        pressure = 2f;
        radiation = Math.min(100f, radiation + 25f);
        if (!containmentSealed) {
            Contamination.spill(level, worldPosition, spill);
        }
        broadcast(level, "reactor.goingnuclear.rupture", ChatFormatting.DARK_RED);
        changed();
    }

    private void hydrogenExplosion(ServerLevel level) {
        double cx = worldPosition.getX() + 0.5;
        double cy = worldPosition.getY() + 0.5;
        double cz = worldPosition.getZ() + 0.5;
        // Yield grows with hydrogen, capped at 10: 60 hydrogen gives 4.4. Hydrogen is cleared even
        // when no blast follows.
        float yield = Math.min(10f, 2f + hydrogen / 25f);
        hydrogen = 0f;
        // Inside a sealed containment every ignition blasts and adds 2.5 bar; without one only the
        // first blast happens, and it spills contamination and ruins the fuel.
        if (containmentSealed || blastCount < 1) {
            if (!containmentSealed) {
                blastCount = 1;
            }
            broadcast(level, "reactor.goingnuclear.hydrogen_explosion", ChatFormatting.DARK_RED);
            if (containmentSealed) {
                containmentPressure += 2.5f;
                Blasts.hydrogenBlast(level, cx, cy, cz, yield, true, boxMin, boxMax);
            } else {
                Blasts.hydrogenBlast(level, cx, cy + 2, cz, yield, false, boxMin, boxMax);
                Contamination.spill(level, worldPosition, 1500);
                fuelDamage = 100f;
            }
        }
    }

    private void updateContainment(ServerLevel level) {
        // Rescans on ticks where timer mod 200 is 5, which are step ticks; a newly sealed
        // containment starts at 0 bar and gives an award.
        if (timer % 200 == 5) {
            var result = Containment.scan(level, boxMin, boxMax);
            boolean was = containmentSealed;
            containmentSealed = result.sealed();
            containmentVolume = result.volume();
            if (containmentSealed && !was) {
                containmentPressure = 0f;
                Radiation.awardNear(level, worldPosition, 24, "containment");
            }
        }
        if (containmentSealed) {
            // Pressure slowly bleeds off; above 6 bar the containment fails when accidents are enabled.
            containmentPressure = Math.max(0f, containmentPressure - 0.02f);
            if (containmentPressure > 6f && Config.ACCIDENTS_ENABLED.get()) {
                containmentSealed = false;
                containmentPressure = -1f;
                broadcast(level, "reactor.goingnuclear.containment_failure", ChatFormatting.DARK_RED);
                Contamination.spill(level, worldPosition, 2500);
                changed();
            }
        } else {
            containmentPressure = -1f;
        }
    }

    /** Channel glow level: -1 unlit, 0 to 3 rising with flux. */
    private static int glowFor(boolean fueled, float flux) {
        // Unlit without fuel or at 0.001 flux or less; otherwise 0 below 0.05, 1 below 0.25, 2
        // below 0.7, else 3. Flux 0.1 gives 1.
        if (!fueled || flux <= 0.001f) {
            return -1;
        }
        return flux < 0.05f ? 0 : flux < 0.25f ? 1 : flux < 0.7f ? 2 : 3;
    }

    /** Pushes a new glow level to the cached fuel channels, only when the level changes. */
    private void setChannelGlow(ServerLevel level, int glow) {
        // Skips unchanged levels, and only rewrites channel blocks whose FUELED or GLOW property
        // differs.
        if (glow == glowLevel) {
            return;
        }
        glowLevel = glow;
        boolean lit = glow >= 0;
        int glowValue = Math.max(0, glow);
        for (BlockPos pos : lastChannels) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof FuelChannelBlock
                    && (state.getValue(FuelChannelBlock.FUELED) != lit
                    || state.getValue(FuelChannelBlock.GLOW) != glowValue)) {
                level.setBlock(pos, state.setValue(FuelChannelBlock.FUELED, lit)
                        .setValue(FuelChannelBlock.GLOW, glowValue), Block.UPDATE_ALL);
            }
        }
    }

    /** Radiation effects on nearby unprotected players, stronger at 30% and 60%. */
    private void irradiate(ServerLevel level) {
        // Nothing below 15. Range is 5 + radiation/4 blocks, so 40 reaches 15 blocks; protection
        // is a per-player chance to skip.
        if (radiation < 15f) {
            return;
        }
        double range = 5 + radiation / 4f;
        AABB box = new AABB(worldPosition).inflate(range);
        for (Player p : level.getEntitiesOfClass(Player.class, box)) {
            if (p.isCreative() || p.isSpectator()) {
                continue;
            }
            if (p.getRandom().nextFloat() < RadiationHandler.protection(p)) {
                continue;
            }
            p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            // Weakness from 15, poison from 30, stronger poison and wither from 60, each for 100
            // ticks.
            if (radiation >= 30f) {
                p.addEffect(new MobEffectInstance(MobEffects.POISON, 100, radiation >= 60f ? 1 : 0));
            }
            if (radiation >= 60f) {
                p.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
            }
        }
    }

    /**
     * Meltdown. With meltdowns disabled the core is scrammed and held hot; otherwise it explodes or
     * melts into corium, spills contamination and disassembles the reactor.
     */
    private void meltdown(ServerLevel level) {
        // With meltdowns disabled the core is scrammed and set to 1400 C, and damage is capped at
        // 60, so it stays below both meltdown triggers.
        if (!Config.MELTDOWN_ENABLED.get()) {
            scram = true;
            insertion = 100;
            temperature = MELTDOWN_TEMPERATURE - 400f;
            fuelDamage = Math.min(fuelDamage, 60f);
            changed();
            return;
        }

        BlockPos origin = worldPosition;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY() + 0.5;
        double cz = origin.getZ() + 0.5;
        Radiation.awardNear(level, worldPosition, 48, "meltdown");

        broadcast(level, "reactor.goingnuclear.meltdown", ChatFormatting.DARK_RED);
        // Sealed: a power 4 explosion and fresh corium one block above the floor at the centre of
        // the box.
        if (containmentSealed) {
            // Sealed containment: a smaller blast and corium on the reactor floor.
            level.explode(null, cx, cy, cz, 4f, Level.ExplosionInteraction.BLOCK);
            BlockPos lava = new BlockPos(
                    (boxMin.getX() + boxMax.getX()) / 2, boxMin.getY() + 1,
                    (boxMin.getZ() + boxMax.getZ()) / 2);
            level.setBlock(lava, ModBlocks.CORIUM.get().defaultBlockState()
                    .setValue(CoriumBlock.AGE, 0), Block.UPDATE_ALL);
        } else {
            // Unsealed: the reactor explosion is told whether an earlier blast happened, and
            // blastCount becomes 2.
            ReactorExplosion.start(level, worldPosition, boxMin, boxMax, blastCount >= 1);
            blastCount = 2;
        }

        // Unsealed meltdowns spill 4000 and leave a shrinking cloud for 1800 ticks; sealed ones
        // spill 500.
        if (!containmentSealed) {
            Contamination.spill(level, origin, 4000);
            AreaEffectCloud cloud = new AreaEffectCloud(level, cx, cy, cz);
            cloud.setRadius(10f);
            cloud.setDuration(1800);
            cloud.setRadiusPerTick(-10f / 1800f);
            cloud.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1));
            cloud.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1));
            level.addFreshEntity(cloud);
        } else {
            Contamination.spill(level, origin, 500);
        }

        // Resets the core and disassembles the reactor; the next scan may reassemble it if the
        // structure still stands, while meltdownTicks keeps MELTDOWN shown for 600 ticks.
        temperature = AMBIENT;
        flux = 1e-6f;
        radiation = 100f;
        fuelDamage = 100f;
        meltdownTicks = 600;
        plant = null;
        physics = null;
        assembled = false;
        Radiation.unregister(this);
        clearWaterBlocks(level);
        interiorAir = List.of();
        // Unlinks every port so none keeps pointing at a dead controller.
        for (BlockPos p : lastPorts) {
            if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) {
                port.setController(null);
            }
        }
        lastPorts = List.of();
        changed();
    }

    /**
     * Flood-fills the reactor parts connected to the controller, then checks the bounding box
     * as a reactor: casing edges, shell parts, interior channels, graphite and water space.
     */
    private void scan(ServerLevel level) {
        // Breadth-first flood fill from the controller across face-adjacent ReactorPart blocks,
        // growing the bounding box; it stops once more than MAX_PARTS blocks are visited.
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        int controllers = 0;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        queue.add(worldPosition);
        visited.add(worldPosition);
        // Counts controllers among the visited blocks, including this one, so a structure joined
        // to another controller fails.
        while (!queue.isEmpty() && visited.size() <= MAX_PARTS) {
            BlockPos pos = queue.poll();
            if (level.getBlockState(pos).getBlock() instanceof ReactorControllerBlock) {
                controllers++;
            }
            minX = Math.min(minX, pos.getX());
            maxX = Math.max(maxX, pos.getX());
            minY = Math.min(minY, pos.getY());
            maxY = Math.max(maxY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxZ = Math.max(maxZ, pos.getZ());
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                if (!visited.contains(next) && level.getBlockState(next).getBlock() instanceof ReactorPart) {
                    visited.add(next);
                    queue.add(next);
                }
            }
        }

        // The bounding box must be a valid reactor with every part correctly placed.
        String problem = null;
        String arg = "";
        List<BlockPos> channels = new ArrayList<>();
        List<BlockPos> ports = new ArrayList<>();
        List<BlockPos> water = new ArrayList<>();
        List<BlockPos> drives = new ArrayList<>();
        int rodCount = 0;
        int hotLeg = 0, coldLeg = 0, fuelPorts = 0, graphite = 0, valves = 0;
        int dx = maxX - minX + 1, dy = maxY - minY + 1, dz = maxZ - minZ + 1;

        // Only the first failure is recorded: too big, then controller count, then size.
        if (visited.size() > MAX_PARTS) {
            problem = "too_big";
        } else if (controllers != 1) {
            problem = "multiple_controllers";
        } else if (Math.min(dx, Math.min(dy, dz)) < MIN_SIZE || Math.max(dx, Math.max(dy, dz)) > MAX_SIZE) {
            problem = "bad_size";
            arg = dx + " x " + dy + " x " + dz;
        }

        // problem == null in every loop condition ends all three loops once a problem is set,
        // since break only leaves the innermost loop.
        for (int y = minY; problem == null && y <= maxY; y++) {
            for (int x = minX; problem == null && x <= maxX; x++) {
                for (int z = minZ; problem == null && z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    Block block = state.getBlock();
                    // Count of boundary planes the block lies on: 1 on a face, 2 on an edge, 3 on
                    // a corner.
                    int edges = (x == minX || x == maxX ? 1 : 0)
                            + (y == minY || y == maxY ? 1 : 0)
                            + (z == minZ || z == maxZ ? 1 : 0);
                    String where = "" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ();

                    if (edges > 0) {
                        if (!(block instanceof ReactorPart)) {
                            problem = "shell_hole";
                            arg = where;
                            break;
                        }
                        // Edges and corners must be reactor casing.
                        if (edges >= 2 && !state.is(ModBlocks.REACTOR_CASING.get())) {
                            problem = "bad_edge";
                            arg = where;
                            break;
                        }
                        if (block instanceof FuelChannelBlock
                                || state.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                            problem = "core_in_shell";
                            arg = where;
                            break;
                        }
                        // Rod drives are allowed only in the top layer.
                        if (block instanceof ControlRodDriveBlock) {
                            if (y != maxY) {
                                problem = "rod_placement";
                                arg = where;
                                break;
                            }
                            rodCount++;
                            drives.add(pos);
                        } else if (block instanceof ReactorControllerBlock) {
                            // The controller must be on a side face, not on an edge, top or
                            // bottom.
                            if (edges != 1 || y == minY || y == maxY) {
                                problem = "controller_placement";
                                arg = where;
                                break;
                            }
                        } else if (block instanceof ReactorPortBlock) {
                            ports.add(pos);
                            int minPortY = Math.max(minY + 1, maxY - 2);
                            int maxPortY = maxY - 1;
                            switch (state.getValue(ReactorPortBlock.MODE)) {
                                case HOT_LEG:
                                    hotLeg++;
                                    break;
                                case COLD_LEG:
                                    coldLeg++;
                                    break;
                                case RELIEF:
                                    valves++;
                                    break;
                                case FUEL:
                                    fuelPorts++;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (state.isAir() || state.getFluidState().is(FluidTags.WATER)) {
                        water.add(pos);
                    } else if (block instanceof FuelChannelBlock) {
                        level.getBlockState(pos.below());
                        channels.add(pos);
                    } else if (block instanceof ControlRodDriveBlock) {
                        problem = "rod_placement";
                        arg = where;
                        break;
                    } else if (state.is(ModBlocks.GRAPHITE_MODERATOR.get())) {
                        graphite++;
                    } else {
                        problem = "interior_blocked";
                        arg = where;
                        break;
                    }
                }
            }
        }

        // Fuel channel columns, by x and z.
        Set<Long> channelColumns = new HashSet<>();
        for (BlockPos c : channels) {
            channelColumns.add(BlockPos.asLong(c.getX(), 0, c.getZ()));
        }

        // Every rod drive must stand over a fuel channel column.
        int rodColumns = 0;
        // Drives all sit in the top layer, so each has its own x,z, and rodColumns ends up equal
        // to the drive count when every drive stands over fuel.
        if (problem == null) {
            for (BlockPos d : drives) {
                if (!channelColumns.contains(BlockPos.asLong(d.getX(), 0, d.getZ()))) {
                    problem = "rod_without_fuel";
                    arg = d.getX() + ", " + d.getY() + ", " + d.getZ();
                    break;
                }
                rodColumns++;
            }
        }

        // Once there are rods, every fuel column needs one.
        if (problem == null && !drives.isEmpty() && rodColumns < channelColumns.size()) {
            for (long column : channelColumns) {
                BlockPos fuelPos = BlockPos.of(column);
                boolean covered = false;
                for (BlockPos d : drives) {
                    covered |= d.getX() == fuelPos.getX() && d.getZ() == fuelPos.getZ();
                }
                if (!covered) {
                    problem = "not_enough_rods";
                    arg = fuelPos.getX() + ", " + maxY + ", " + fuelPos.getZ();
                    break;
                }
            }
        }
        int columns = channelColumns.size();

        // Required parts are checked in this order, and the first missing one is reported.
        if (problem == null) {
            if (channels.isEmpty()) {
                problem = "no_channel";
            } else if (rodCount == 0) {
                problem = "no_rod";
            } else if (hotLeg == 0) {
                problem = "no_hot_leg";
            } else if (coldLeg == 0) {
                problem = "no_cold_leg";
            } else if (fuelPorts == 0) {
                problem = "no_fuel_port";
            } else if (water.isEmpty()) {
                problem = "no_water_space";
            }
        }

        boolean wasAssembled = assembled;
        // Old problem text, so a change can be sent to the client.
        String wasProblem = this.problem + problemArg;
        assembled = problem == null;
        this.problem = assembled ? "" : "reactor.goingnuclear.problem." + problem;
        problemArg = arg;
        channelCount = channels.size();
        this.rodCount = rodCount;
        this.rodColumns = rodColumns;
        columnCount = columns;
        // Drives are replaced only on success, and pushedInsertion -1 makes pushRods resend the
        // rod state to them.
        if (problem == null) {
            lastDrives = drives;
            pushedInsertion = -1;
        }
        this.graphite = graphite;
        this.valves = valves;
        // Must run before lastChannels is replaced, so the old channels are darkened.
        if (!assembled) {
            // A reactor that is not assembled darkens the channels it had.
            setChannelGlow(level, -1);
        }
        lastChannels = channels;
        boxMin = new BlockPos(minX, minY, minZ);
        boxMax = new BlockPos(maxX, maxY, maxZ);
        // Force the glow to be pushed again to the (possibly new) channels.
        glowLevel = -2;

        if (assembled) {
            setChannelGlow(level, glowFor(fuel.getFluidAmount() > 0, flux));
        } else {
            glowLevel = -1;
        }

        // Ports are linked to the controller only while the reactor is assembled.
        for (BlockPos p : lastPorts) {
            if (!ports.contains(p) && level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) {
                port.setController(null);
            }
        }
        for (BlockPos p : ports) {
            if (level.getBlockEntity(p) instanceof ReactorPortBlockEntity port) {
                port.setController(assembled ? worldPosition : null);
            }
        }
        lastPorts = ports;

        if (assembled) {
            // Sorted bottom-up so the water fills from the floor.
            water.sort(Comparator.comparingInt((BlockPos p) -> p.getY())
                    .thenComparingInt(p -> p.getX())
                    .thenComparingInt(p -> p.getZ()));
            interiorAir = water;
            // 1000 mB of vessel capacity per interior space block.
            vesselCapacity = Math.max(1000, water.size() * 1000);
            if (vesselCoolant > vesselCapacity) {
                vesselCoolant = vesselCapacity;
            }
        } else {
            clearWaterBlocks(level);
            interiorAir = List.of();
        }

        if (assembled && !wasAssembled) {
            Radiation.awardNear(level, worldPosition, 24, "assemble_reactor");
        }
        // A new problem is sent to the client too, for the goggles.
        if (wasAssembled != assembled || !wasProblem.equals(this.problem + problemArg)) {
            changed();
        }
    }

    /** Sends the rod position to the drives when it changes; a rod stop keeps the shown position at the actual rods. */
    private void pushRods(ServerLevel level) {
        // During a rod stop the drives show the actual rod position when it is further in:
        // insertion 20 with rods held at 0.45 shows 45.
        int t = insertion;
        if (rodStop && plant != null) {
            t = Math.max(insertion,
                    (int) Math.round(plant.core.rodRegulating() * 100));
        }
        // Skips the drives when nothing changed since the last push.
        if (t == pushedInsertion && scram == pushedScram) {
            return;
        }
        pushedInsertion = t;
        pushedScram = scram;
        for (BlockPos p : lastDrives) {
            if (level.getBlockEntity(p) instanceof ControlRodDriveBlockEntity drive) {
                drive.drive(t, scram);
            }
        }
    }

    /** Share of fuel columns covered by rod drives, scaled by 4/3. */
    private float rodRatio(int N) {
        // No drives means no rod worth; otherwise covered columns over all columns, times 4/3: 3
        // of 4 covered gives 1.0, all covered about 1.33.
        if (rodCount <= 0) {
            return 0f;
        }
        return Math.min(1f, (float) rodColumns / Math.max(1, columnCount)) * (4f / 3f);
    }

    /**
     * Shows the vessel level as water blocks in the interior space, filled bottom-up,
     * changing at most 24 blocks per call.
     */
    private void updateWaterBlocks(ServerLevel level) {
        // Target count of water blocks proportional to fill, at least one while any coolant
        // remains: fill 0.3 over 40 blocks gives 12.
        if (interiorAir.isEmpty()) {
            return;
        }
        float fill = (float) vesselCoolant / Math.max(1, vesselCapacity);
        int target = vesselCoolant > 0 ? Math.max(1, Math.round(fill * interiorAir.size())) : 0;
        // At most 24 block changes per call, spreading large changes over several calls; only air
        // becomes water and only water becomes air.
        int changes = 24;
        for (int i = 0; i < interiorAir.size() && changes > 0; i++) {
            BlockPos pos = interiorAir.get(i);
            BlockState state = level.getBlockState(pos);
            boolean isWater = state.is(Blocks.WATER);
            if (i < target && state.isAir()) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                changes--;
            } else if (i >= target && isWater) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                changes--;
            }
        }

        // Bubbles in the water while the core is hot.
        if (temperature > 250f && target > 0) {
            for (int i = 0; i < 3; i++) {
                BlockPos p = interiorAir.get(level.random.nextInt(Math.min(target, interiorAir.size())));
                level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, p.getX() + 0.5,
                        p.getY() + 0.3, p.getZ() + 0.5, 2, 0.2, 0.1, 0.2, 0.0);
            }
        }
    }

    /**
     * Removes only water blocks; other blocks placed in the space are left alone.
     */
    private void clearWaterBlocks(ServerLevel level) {
        for (BlockPos pos : interiorAir) {
            if (level.getBlockState(pos).is(Blocks.WATER)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    // ── Fuel ──────────────────────────

    /** Called after fuel was added: mixes the enrichment by volume and dilutes the poison. */
    public void onFuelAdded(int mixed, float incomingEnrichment) {
        // Volume-weighted mix: 1000 mB at 3 plus 500 mB at 4.5 gives 3.5. Poison is diluted by the
        // old share, here by 2/3.
        int total = fuel.getFluidAmount();
        int before = Math.max(0, total - mixed);
        enrichment = total <= 0 ? 0 : (enrichment * before + incomingEnrichment * mixed) / total;
        poison *= (float) before / Math.max(1, total);
    }

    // ── Persistence and Client sync ────────────────────────────────

    private void changed() {
        // Marks the entity dirty and sends a block update to clients.
        setChanged();
        syncToClient();
    }

    private void syncToClient() {
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Saves the assembly result, core state, controls, accident state and box, the plant state as
     * a list of doubles, the physics history, and all five tanks.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider provider, boolean clientPacket) {
        super.write(tag, provider, clientPacket);
        tag.putBoolean("Assembled", assembled);
        tag.putString("Problem", problem);
        tag.putString("ProblemArg", problemArg);
        tag.putInt("Channels", channelCount);
        tag.putInt("Rods", rodCount);
        tag.putInt("RodColumns", rodColumns);
        tag.putInt("Columns", columnCount);
        tag.putInt("Graphite", graphite);
        tag.putInt("Valves", valves);
        tag.putInt("Vessel", vesselCoolant);
        tag.putInt("VesselCap", vesselCapacity);
        tag.putFloat("Flux", flux);
        tag.putInt("DataVersion", DATA_VERSION);

        if (plant != null) {
            ListTag list = new ListTag();
            for (double v : plant.save()) {
                list.add(DoubleTag.valueOf(v));
            }
            tag.put("Plant", list);
        }
        tag.putDouble("PhysOperating", physHistory.operatingSeconds);
        tag.putDouble("PhysSince", physHistory.sinceShutdown);
        tag.putDouble("PhysP0", physHistory.p0);
        tag.putBoolean("PhysRunning", physHistory.running);

        tag.putFloat("K", kEff);
        tag.putFloat("Iodine", iodine);
        tag.putFloat("Xenon", xenon);
        tag.putFloat("Enrichment", enrichment);
        tag.putFloat("Poison", poison);
        tag.putFloat("Temp", temperature);
        tag.putFloat("Decay", decayHeat);
        tag.putFloat("Pressure", pressure);
        tag.putFloat("Flow", flowRate);
        tag.putInt("Insertion", insertion);
        tag.putBoolean("Scram", scram);
        tag.putBoolean("ValveOpen", valveOpen);
        tag.putBoolean("Pump", pumpOn);
        tag.putBoolean("ManualValve", manualValve);
        tag.putInt("ValveBurst", valveBurst);
        tag.putFloat("Hydrogen", hydrogen);
        tag.putFloat("FuelDamage", fuelDamage);
        tag.putBoolean("Sealed", containmentSealed);
        tag.putFloat("ContainmentPressure", containmentPressure);
        tag.putInt("ContainmentVolume", containmentVolume);
        tag.putFloat("Radiation", radiation);
        tag.putBoolean("HadSteam", hadSteam);
        tag.putFloat("FuelBurn", fuelBurn);
        tag.putInt("MeltdownTicks", meltdownTicks);
        tag.putInt("BlastCount", blastCount);
        tag.putLong("BoxMin", boxMin.asLong());
        tag.putLong("BoxMax", boxMax.asLong());

        tag.put("Cold", saveTank(coldBuffer, provider));
        tag.put("Out", saveTank(outBuffer, provider));
        tag.put("Fuel", saveTank(fuel, provider));
        tag.put("Waste", saveTank(waste, provider));
        tag.put("Steam", saveTank(steam, provider));
    }

    /**
     * Writes one tank into its own compound tag.
     */
    private static CompoundTag saveTank(FluidTank tank, HolderLookup.Provider provider) {
        CompoundTag t = new CompoundTag();
        tank.writeToNBT(provider, t);
        return t;
    }

    /**
     * Missing keys fall back to defaults: rod and column counts to 1, flux to 1e-6, temperature to
     * ambient, insertion to 100, pump on, containment -1.
     */
    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider provider, boolean clientPacket) {
        super.read(tag, provider, clientPacket);
        assembled = tag.getBoolean("Assembled");
        problem = tag.getString("Problem");
        problemArg = tag.getString("ProblemArg");
        channelCount = tag.getInt("Channels");
        rodCount = tag.getInt("Rods");
        rodColumns = tag.contains("RodColumns") ? tag.getInt("RodColumns") : 1;
        columnCount = tag.contains("Columns") ? tag.getInt("Columns") : 1;
        graphite = tag.getInt("Graphite");
        valves = tag.getInt("Valves");
        vesselCoolant = tag.getInt("Vessel");
        // Capacity never reads below 1000.
        vesselCapacity = Math.max(1000, tag.getInt("VesselCap"));
        flux = tag.contains("Flux") ? tag.getFloat("Flux") : 1e-6f;
        // Rebuild the plant simulation from the saved state, if there is one.
        plant = null;
        physics = null;
        // A saved plant is rebuilt by plant() and then its saved numbers are loaded into it; with
        // none, plant stays null.
        if (tag.contains("Plant", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Plant", Tag.TAG_DOUBLE);
            double[] state = new double[list.size()];
            for (int i = 0; i < state.length; i++) {
                state[i] = list.getDouble(i);
            }
            plant().load(state);
        }
        physHistory.operatingSeconds = tag.getDouble("PhysOperating");
        physHistory.sinceShutdown = tag.getDouble("PhysSince");
        physHistory.p0 = tag.getDouble("PhysP0");
        physHistory.running = tag.getBoolean("PhysRunning");
        kEff = tag.getFloat("K");
        iodine = tag.getFloat("Iodine");
        xenon = tag.getFloat("Xenon");
        enrichment = tag.getFloat("Enrichment");
        poison = tag.getFloat("Poison");
        temperature = tag.contains("Temp") ? tag.getFloat("Temp") : AMBIENT;
        decayHeat = tag.getFloat("Decay");
        pressure = tag.contains("Pressure") ? tag.getFloat("Pressure") : 1f;
        flowRate = tag.getFloat("Flow");
        insertion = tag.contains("Insertion") ? tag.getInt("Insertion") : 100;
        scram = tag.getBoolean("Scram");
        valveOpen = tag.getBoolean("ValveOpen");
        pumpOn = !tag.contains("Pump") || tag.getBoolean("Pump");
        manualValve = tag.getBoolean("ManualValve");
        valveBurst = tag.getInt("ValveBurst");
        hydrogen = tag.getFloat("Hydrogen");
        fuelDamage = tag.getFloat("FuelDamage");
        containmentSealed = tag.getBoolean("Sealed");
        containmentPressure = tag.contains("ContainmentPressure") ? tag.getFloat("ContainmentPressure") : -1f;
        containmentVolume = tag.getInt("ContainmentVolume");
        radiation = tag.getFloat("Radiation");
        hadSteam = tag.getBoolean("HadSteam");
        fuelBurn = tag.getFloat("FuelBurn");
        meltdownTicks = tag.getInt("MeltdownTicks");
        blastCount = tag.getInt("BlastCount");
        boxMin = BlockPos.of(tag.getLong("BoxMin"));
        boxMax = BlockPos.of(tag.getLong("BoxMax"));

        coldBuffer.readFromNBT(provider, tag.getCompound("Cold"));
        outBuffer.readFromNBT(provider, tag.getCompound("Out"));
        // Clears anything but steam from the output buffer after loading.
        if (!outBuffer.isEmpty() && outBuffer.getFluid().getFluid() != ModFluids.STEAM.get()) {
            // Drop any non-steam fluid left in the output buffer.
            outBuffer.setFluid(FluidStack.EMPTY);
        }
        fuel.readFromNBT(provider, tag.getCompound("Fuel"));
        waste.readFromNBT(provider, tag.getCompound("Waste"));
        steam.readFromNBT(provider, tag.getCompound("Steam"));
        // On the client each update refreshes the effects from the received state.
        if (level != null && level.isClientSide) {
            ReactorEffects.update(worldPosition, assembled, temperature, flux, scram);
        }
    }

    // ── Goggles ──────────────────────────────────

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Unassembled reactors show only the problem; assembled ones show state, core values and
        // warnings.
        tooltip.add(Component.literal("    ").append(
                Component.translatable("block.goingnuclear.reactor_controller")));
        if (!assembled) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.not_assembled")
                    .withStyle(ChatFormatting.RED)));
            if (!problem.isEmpty()) {
                tooltip.add(indent(Component.translatable(problem, problemArg)
                        .withStyle(ChatFormatting.GRAY)));
            }
            return true;
        }
        ReactorState state = getState();
        // State colour by severity: 2 red, 1 gold, otherwise aqua.
        tooltip.add(line("reactor.goingnuclear.state",
                Component.translatable(state.langKey()).getString(),
                state.severity() == 2 ? ChatFormatting.RED
                        : state.severity() == 1 ? ChatFormatting.GOLD
                        : ChatFormatting.AQUA));

        if (scram) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.scrammed")
                    .withStyle(ChatFormatting.RED)));
        }
        // kEff between 0.998 and 1.002 shows green, above it gold, below it gray.
        tooltip.add(line("reactor.goingnuclear.k_eff", "%.4f".formatted(kEff),
                kEff > 1.002f ? ChatFormatting.GOLD : kEff > 0.998f ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        tooltip.add(line("reactor.goingnuclear.flux", "%.2e".formatted(flux), ChatFormatting.YELLOW));
        tooltip.add(line("reactor.goingnuclear.temperature", "%.0f C".formatted(temperature),
                temperature > 1100f ? ChatFormatting.RED
                        : temperature > 600f ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.pressure", "%.0f bar".formatted(pressure),
                pressure > 180f ? ChatFormatting.RED
                        : pressure > 165f ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.power", "%.1f".formatted(power()), ChatFormatting.YELLOW));
        tooltip.add(line("reactor.goingnuclear.decay", "%.1f".formatted(decayHeat), ChatFormatting.GOLD));
        // Xenon as a percent of equilibrium, red above 150%.
        tooltip.add(line("reactor.goingnuclear.xenon",
                "%.0f %%".formatted(xenon / XENON_EQUILIBRIUM * 100f),
                xenon / XENON_EQUILIBRIUM > 1.5f ? ChatFormatting.RED : ChatFormatting.GRAY));
        tooltip.add(line("reactor.goingnuclear.radiation",
                "%.0f %%".formatted(radiation),
                radiation > 60f ? ChatFormatting.RED : radiation > 30f ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.rods", insertion + " %", ChatFormatting.AQUA));
        tooltip.add(line("reactor.goingnuclear.fuel",
                fuel.getFluidAmount() + " mB (" + "%.2f".formatted(enrichment) + " %)", ChatFormatting.GREEN));
        tooltip.add(line("reactor.goingnuclear.coolant", vesselCoolant + " mB", ChatFormatting.BLUE));
        tooltip.add(line("reactor.goingnuclear.containment",
                containmentSealed
                        ? "%.1f bar".formatted(containmentPressure)
                        : Component.translatable("reactor.goingnuclear.no_containment").getString(),
                containmentSealed ? ChatFormatting.GREEN : ChatFormatting.DARK_RED));
        if (hydrogen > 5f) {
            tooltip.add(line("reactor.goingnuclear.hydrogen",
                    "%.0f".formatted(hydrogen), ChatFormatting.RED));
        }
        // Warns that without relief ports the valve can never open.
        if (valves == 0) {
            tooltip.add(indent(Component.translatable("reactor.goingnuclear.no_valve_warning")
                    .withStyle(ChatFormatting.DARK_RED)));
        }
        return true;
    }

    /**
     * Indents a line under the header.
     */
    private static Component indent(Component component) {
        return Component.literal("     ").append(component);
    }

    /**
     * Builds "key: value" with a gray label and a coloured value.
     */
    private static Component line(String key, String value, ChatFormatting color) {
        return indent(Component.translatable(key).withStyle(ChatFormatting.GRAY)
                .append(Component.literal(": "))
                .append(Component.literal(value).withStyle(color)));
    }

    /** Rod box on the controller's front face. */
    private static class FrontBox extends ValueBoxTransform.Sided {

        /**
         * The box is active only on the face the controller's FACING property points to.
         */
        @Override
        protected boolean isSideActive(BlockState state, Direction face) {
            return state.hasProperty(HorizontalDirectionalBlock.FACING)
                    && face == state.getValue(HorizontalDirectionalBlock.FACING);
        }

        @Override
        protected Vec3 getSouthLocation() {
            // Position on the south face in voxel coordinates, horizontally centred and low on the
            // face.
            return VecHelper.voxelSpace(8, 4, 15.5);
        }
    }

    /**
     * One heat sink report: steam rate per second, buffer fill from 0 to 1, and the game time of
     * the report for the 100-tick expiry.
     */
    private record HeatReport(float rate, float fill, long gameTime) {
    }
}
