/*
 * Reactor port block whose MODE state property holds a ReactorPortKind; each wrench use moves MODE
 * to the next kind in declaration order, wrapping from the last back to the first, and the port's
 * block entity reads MODE to decide which controller tank it fills or drains.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A port in the reactor's shell; the wrench switches it to the next kind. */
public class ReactorPortBlock extends Block implements ReactorPart, EntityBlock, IWrenchable {
    public static final EnumProperty<ReactorPortKind> MODE = EnumProperty.create("mode", ReactorPortKind.class);

    public ReactorPortBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.REACTOR_PORT.get().create(pos, state);
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        ReactorPortKind[] kinds = ReactorPortKind.values();
        // With the four kinds, RELIEF at ordinal 3 goes to (3 + 1) % 4 = 0, HOT_LEG, and COLD_LEG
        // at 1 goes to FUEL at 2.
        ReactorPortKind next = kinds[(state.getValue(MODE).ordinal() + 1) % kinds.length];
        // UPDATE_ALL notifies neighbours and clients of the new mode.
        context.getLevel().setBlock(context.getClickedPos(), state.setValue(MODE, next), Block.UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }
}
