/*
 * Fuel channel block whose state holds a fueled flag and a glow level from 0 to 3, from which its
 * light level is computed.
 */
package com.example.goingnuclear.reactor;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A fuel channel inside the reactor; it glows brighter with the flux while it holds fuel. */
public class FuelChannelBlock extends Block implements ReactorPart {
    public static final BooleanProperty FUELED = BooleanProperty.create("fueled");
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 3);

    public FuelChannelBlock(Properties properties) {
        // An unfueled channel gives no light; a fueled one gives 6 + 3 times glow, so glow 0, 1,
        // 2, 3 maps to light 6, 9, 12, 15, the top of the 0 to 15 range.
        super(properties.lightLevel(state -> state.getValue(FUELED) ? 6 + 3 * state.getValue(GLOW) : 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FUELED, GLOW);
    }
}
