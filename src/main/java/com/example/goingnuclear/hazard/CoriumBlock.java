/*
 * Corium block whose state carries an age from 0 to MAX_AGE; each random tick it receives raises
 * that age by one, and a random tick at MAX_AGE replaces it with obsidian.
 */
package com.example.goingnuclear.hazard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Molten core; random ticks age it, and past its last age it sets to obsidian. */
public class CoriumBlock extends Block {
    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);

    public CoriumBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // With MAX_AGE 3, a block at age 0 needs four random ticks to set: 0 to 1, 1 to 2, 2 to 3,
        // then the fourth turns it to obsidian.
        level.setBlock(pos, age < MAX_AGE ? state.setValue(AGE, age + 1) : Blocks.OBSIDIAN.defaultBlockState(),
                Block.UPDATE_ALL);
    }
}
