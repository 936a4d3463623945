package com.example.goingnuclear.hazard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Explosions of a reactor; a sealed containment holds them, so a contained one breaks no blocks. */
public final class Blasts {
    /**
     * Power as for Level.explode. A contained blast still hurts entities but breaks no blocks.
     */
    public static void steamExplosion(ServerLevel level, double x, double y, double z, float power, boolean contained) {
        level.explode(null, x, y, z, power, contained ? Level.ExplosionInteraction.NONE : Level.ExplosionInteraction.BLOCK);
    }

    /** A hydrogen explosion; outside a containment it also blows the lid, the top layer of the box, off. */
    public static void hydrogenBlast(ServerLevel level, double x, double y, double z, float yield, boolean contained,
            BlockPos boxMin, BlockPos boxMax) {
        // Contained: no block damage, and the lid stays.
        if (contained) {
            level.explode(null, x, y, z, yield, Level.ExplosionInteraction.NONE);
            return;
        }
        level.explode(null, x, y, z, yield, Level.ExplosionInteraction.BLOCK);
        // After the blast, every block of the box's top layer (y = boxMax.getY()) across its full
        // x and z range becomes air: casing, ports and drive alike.
        for (int bx = boxMin.getX(); bx <= boxMax.getX(); bx++) {
            for (int bz = boxMin.getZ(); bz <= boxMax.getZ(); bz++) {
                level.setBlock(new BlockPos(bx, boxMax.getY(), bz), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }
}
