/*
 * Checks that loading the mod, which the ReactorWorld static initializer does once before any
 * test, leaves each listed registry entry resolvable and has written the common config file.
 */
package com.example.goingnuclear;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.example.goingnuclear.registry.ModSounds;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;

class GoingNuclearTest extends ReactorWorld {
    @Test
    void startRegistersEverythingAndWritesTheCommonConfig() throws Exception {
        // Each DeferredHolder is resolved with get, so an entry that never got registered fails
        // here, and every result must be non-null.
        Stream.of(ModBlocks.REACTOR_CONTROLLER, ModBlocks.REACTOR_CASING, ModBlocks.GRAPHITE_MODERATOR, ModBlocks.FUEL_CHANNEL,
                ModBlocks.CONTROL_ROD_DRIVE, ModBlocks.REACTOR_PORT, ModBlocks.CORIUM, ModBlockEntities.REACTOR_CONTROLLER,
                ModBlockEntities.REACTOR_PORT, ModBlockEntities.CONTROL_ROD_DRIVE, ModFluids.PRIMARY_COOLANT_COLD,
                ModFluids.STEAM, ModFluids.ENRICHED_URANYL_NITRATE, ModFluids.SPENT_FUEL_SOLUTION, ModSounds.SCRAM)
                .map(DeferredHolder::get).forEach(org.junit.jupiter.api.Assertions::assertNotNull);
        // The path is the directory ReactorWorld hands to ModLoader.load; only the presence of the
        // physicsMode key is checked, not its value.
        assertTrue(Files.readString(Path.of("target/test-config/goingnuclear-common.toml")).contains("physicsMode = "));
    }
}
