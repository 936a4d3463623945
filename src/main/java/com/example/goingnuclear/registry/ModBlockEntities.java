/*
 * Registers three block entity types under the mod's id, each pairing a block entity constructor
 * with one block from ModBlocks. Each supplier reads its block holder with get() only when the
 * type is built, not when this class loads. The block must therefore be registered by that time.
 * Nothing here creates a type until BLOCK_ENTITY_TYPES is attached to the mod event bus and its
 * registration event fires.
 */
package com.example.goingnuclear.registry;

import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.reactor.ControlRodDriveBlockEntity;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block entity types of the controller, the ports and the rod drives. */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, GoingNuclear.MODID);

    /**
     * build(null) gives the type no data fixer type. The block passed to of() is the only block
     * that may carry this entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorControllerBlockEntity>> REACTOR_CONTROLLER =
            BLOCK_ENTITY_TYPES.register("reactor_controller", () -> BlockEntityType.Builder
                    .of(ReactorControllerBlockEntity::new, ModBlocks.REACTOR_CONTROLLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReactorPortBlockEntity>> REACTOR_PORT =
            BLOCK_ENTITY_TYPES.register("reactor_port", () -> BlockEntityType.Builder
                    .of(ReactorPortBlockEntity::new, ModBlocks.REACTOR_PORT.get()).build(null));
    /**
     * Like the two entries above it, this entry's id string matches the id of its block in
     * ModBlocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlRodDriveBlockEntity>> CONTROL_ROD_DRIVE =
            BLOCK_ENTITY_TYPES.register("control_rod_drive", () -> BlockEntityType.Builder
                    .of(ControlRodDriveBlockEntity::new, ModBlocks.CONTROL_ROD_DRIVE.get()).build(null));
}
