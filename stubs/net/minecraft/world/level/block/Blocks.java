// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its host use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = new Block(Block.Properties.of());
    public static final Block STONE = new Block(Block.Properties.of().explosionResistance(6f));
    public static final Block OBSIDIAN = new Block(Block.Properties.of().explosionResistance(1200f));
    /**
     * A plain block here that emits no signal; Level treats it as power instead.
     */
    public static final Block REDSTONE_BLOCK = new Block(Block.Properties.of());
    public static final Block WATER = new Block(Block.Properties.of()) {
        @Override
        public FluidState getFluidState(BlockState state) {
            return Fluids.WATER.defaultFluidState();
        }
    };
}
