/*
 * Control rod drive block: a ReactorPart, so it counts as a block the reactor is built of, and an
 * entity block whose block entity, created from the registered type, keeps the rod position the
 * controller sends.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A control rod drive on the reactor's roof, over a column of fuel channels. */
public class ControlRodDriveBlock extends Block implements ReactorPart, EntityBlock {
    public ControlRodDriveBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.CONTROL_ROD_DRIVE.get().create(pos, state);
    }
}
