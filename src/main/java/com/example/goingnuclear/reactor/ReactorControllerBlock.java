/*
 * Controller block of a reactor: it faces back toward the placer, creates the controller block
 * entity, attaches a client or server ticker from that entity by the level's side, and lets
 * comparators read a signal the entity computes.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** The reactor's controller; it faces the player who placed it, and the rod box sits on that face. */
public class ReactorControllerBlock extends HorizontalDirectionalBlock implements ReactorPart, EntityBlock {
    public ReactorControllerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer looks; its opposite points back at the
        // placer, so a player looking south gives FACING north.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.REACTOR_CONTROLLER.get().create(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the controller's own type gets a ticker; this check is what lets the unchecked cast
        // below hold, since T is then ReactorControllerBlockEntity.
        if (type != ModBlockEntities.REACTOR_CONTROLLER.get()) {
            return null;
        }
        // Client and server copies run different tick methods, chosen once when the ticker is
        // requested.
        BlockEntityTicker<ReactorControllerBlockEntity> ticker = level.isClientSide
                ? ReactorControllerBlockEntity::clientTick
                : ReactorControllerBlockEntity::serverTick;
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // With no controller entity at pos, the comparator reads 0.
        return level.getBlockEntity(pos) instanceof ReactorControllerBlockEntity controller ? controller.comparatorSignal() : 0;
    }
}
