// Stand-in for Create's ValueBoxTransform: where a value box sits on a block (drawing it is the renderer's part).
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {
    public abstract boolean testHit(BlockState state, Direction face);

    public abstract static class Sided extends ValueBoxTransform {
        protected abstract boolean isSideActive(BlockState state, Direction face);

        protected abstract Vec3 getSouthLocation();

        @Override
        public boolean testHit(BlockState state, Direction face) {
            return isSideActive(state, face);
        }
    }
}
