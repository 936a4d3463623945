/*
 * Registers seven blocks under the mod's id. Six of them are reactor parts, and each of those gets
 * its own properties from reactorPart(). Corium alone has random ticks and light. Each holder
 * resolves only after BLOCKS has been attached to the mod event bus and the block registry event
 * has run. ModBlockEntities reads the controller, port and rod drive holders inside its own
 * suppliers.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.hazard.CoriumBlock;
import com.example.goingnuclear.reactor.ControlRodDriveBlock;
import com.example.goingnuclear.reactor.FuelChannelBlock;
import com.example.goingnuclear.reactor.ReactorControllerBlock;
import com.example.goingnuclear.reactor.ReactorPartBlock;
import com.example.goingnuclear.reactor.ReactorPortBlock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks: the reactor's parts and the corium a meltdown leaves. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, GoingNuclear.MODID);

    /**
     * The id strings become registry names under the mod id. Renaming one breaks its assets and
     * any block already placed in a saved world.
     */
    public static final DeferredHolder<Block, ReactorControllerBlock> REACTOR_CONTROLLER = BLOCKS.register("reactor_controller",
            () -> new ReactorControllerBlock(reactorPart()));
    /**
     * The casing and the graphite moderator use the same class and the same properties, so only
     * their registry ids tell them apart.
     */
    public static final DeferredHolder<Block, ReactorPartBlock> REACTOR_CASING = BLOCKS.register("reactor_casing",
            () -> new ReactorPartBlock(reactorPart()));
    public static final DeferredHolder<Block, ReactorPartBlock> GRAPHITE_MODERATOR = BLOCKS.register("graphite_moderator",
            () -> new ReactorPartBlock(reactorPart()));
    public static final DeferredHolder<Block, FuelChannelBlock> FUEL_CHANNEL = BLOCKS.register("fuel_channel",
            () -> new FuelChannelBlock(reactorPart()));
    public static final DeferredHolder<Block, ControlRodDriveBlock> CONTROL_ROD_DRIVE = BLOCKS.register("control_rod_drive",
            () -> new ControlRodDriveBlock(reactorPart()));
    public static final DeferredHolder<Block, ReactorPortBlock> REACTOR_PORT = BLOCKS.register("reactor_port",
            () -> new ReactorPortBlock(reactorPart()));
    /**
     * randomTicks makes the game call the block's random tick now and then. The light function
     * returns 15, the highest level, whatever the block state.
     */
    public static final DeferredHolder<Block, CoriumBlock> CORIUM = BLOCKS.register("corium",
            () -> new CoriumBlock(Block.Properties.of().randomTicks().lightLevel(state -> 15)));

    /** Reactor blocks withstand the reactor's own explosions, as obsidian does. */
    private static Block.Properties reactorPart() {
        // Each call builds a new Properties, so a change to one block's properties does not affect
        // another's.
        return Block.Properties.of().explosionResistance(1200f);
    }
}
