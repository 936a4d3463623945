package com.example.goingnuclear;

import com.example.goingnuclear.example.ReactorExample;
import com.example.goingnuclear.example.ReactorExample.Reactor;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;

/** The mod loaded as the host loads it, and a world with the example's reactor that the tests tick. */
public abstract class ReactorWorld {
    static {
        // This runs once, when the class is initialised, before any test instance exists. A static
        // initialiser cannot throw the checked exception, so it is wrapped.
        try {
            ModLoader.load(GoingNuclear.class, Path.of("target/test-config"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Each test gets a fresh level, reactor and player, because JUnit creates a new instance for
     * every test method.
     */
    protected final ServerLevel level = new ServerLevel();
    protected final Reactor r = ReactorExample.build(level, new BlockPos(0, 64, 0));
    protected final ServerPlayer player = new ServerPlayer(level, 2.5, 66, -8);
    /**
     * run reads these flags every tick, so tests flip them midway to cut the pipes, the water or
     * the steam outlet.
     */
    protected boolean pipes = true;
    protected boolean water = true;
    protected boolean turbine = true;

    /** Every test starts from the defaults, with random incidents off and water enough for full power. */
    @BeforeEach
    void defaults() {
        // The Config values are static and outlive a test, so every one a test may change is reset
        // here.
        Config.PHYSICS_MODE.set(Config.PhysicsMode.SIMPLE);
        Config.USE_NEW_MODEL.set(true);
        Config.AUTO_SCRAM.set(true);
        Config.MELTDOWN_ENABLED.set(true);
        Config.ACCIDENTS_ENABLED.set(true);
        Config.PERIOD_TRIP.set(true);
        Config.RANDOM_INCIDENTS.set(false);
        Config.STEAM_PER_WATER.set(2.0);
        level.addFreshEntity(player);
    }

    protected ReactorControllerBlockEntity controller() {
        return (ReactorControllerBlockEntity) level.getBlockEntity(r.controller());
    }

    /** Saves the controller, unloads it and puts a reloaded one in its place, as a chunk reload does. */
    protected ReactorControllerBlockEntity reload() {
        // The tag is taken before the unload so that it holds the state the reload must restore.
        CompoundTag saved = controller().saveWithoutMetadata(level.registryAccess());
        controller().onChunkUnloaded();
        ReactorControllerBlockEntity reloaded = new ReactorControllerBlockEntity(r.controller(), controller().getBlockState());
        reloaded.loadWithComponents(saved, level.registryAccess());
        level.setBlockEntity(reloaded);
        return reloaded;
    }

    protected void run(double seconds) {
        // At 20 ticks per game second, run(0.05) is exactly one tick.
        for (int i = 0; i < seconds * 20; i++) {
            if (pipes) {
                ReactorExample.pipe(level, r, water, turbine);
            }
            level.tick();
        }
    }

    /** Runs until the condition holds, at most the given game seconds; true if it came. */
    protected boolean runUntil(double seconds, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each tick, so at most seconds * 20 ticks run. The final
        // check also counts a condition reached on the last tick.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            run(0.05);
        }
        return condition.getAsBoolean();
    }

    protected String goggles() {
        return ReactorExample.goggles(level, r.controller());
    }

    protected String messages() {
        // Messages are joined with newlines. Patterns that must span several of them need (?s).
        return String.join("\n", player.messages.stream().map(Component::getString).toList());
    }
}
