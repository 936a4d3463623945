package com.example.goingnuclear.hazard;

import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The meltdown explosion of a reactor box; it leaves corium on the reactor's floor. */
public final class ReactorExplosion {
    /** Radius of the blast of a closed structure; one that a blast already opened vents and blows weaker. */
    private static final float CLOSED_RADIUS = 7f;
    /**
     * Both radii are explosion powers passed to Level.explode.
     */
    private static final float OPENED_RADIUS = 4f;

    public static void start(ServerLevel level, BlockPos controller, BlockPos boxMin, BlockPos boxMax, boolean opened) {
        // boxMax is the last block, inclusive, so +1 centres the blast in the box: min 0 and max 4
        // give 2.5, the middle of block 2.
        double cx = (boxMin.getX() + boxMax.getX() + 1) / 2.0;
        double cy = (boxMin.getY() + boxMax.getY() + 1) / 2.0;
        double cz = (boxMin.getZ() + boxMax.getZ() + 1) / 2.0;
        level.explode(null, cx, cy, cz, opened ? OPENED_RADIUS : CLOSED_RADIUS, Level.ExplosionInteraction.BLOCK);
        // Placed after the explosion, so the blast does not remove it. It fills the layer just
        // above the floor inside the walls: 3 by 3 = 9 blocks for a 5x5x5 box.
        for (int x = boxMin.getX() + 1; x < boxMax.getX(); x++) {
            for (int z = boxMin.getZ() + 1; z < boxMax.getZ(); z++) {
                level.setBlock(new BlockPos(x, boxMin.getY() + 1, z), ModBlocks.CORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }
}
