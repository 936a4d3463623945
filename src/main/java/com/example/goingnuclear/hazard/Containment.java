package com.example.goingnuclear.hazard;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** Finds the room around a reactor: the air next to its box, flood-filled outward within a bound. */
public final class Containment {
    /** How far past the reactor box a containment may reach. */
    public static final int REACH = 8;

    /** Sealed when no air path leaves the bound; volume counts the air blocks of the room. */
    public record Result(boolean sealed, int volume) {
    }

    /**
     * Sealed only when the flood fill ends without reaching REACH blocks past the box and found at
     * least one air block. A box wrapped in solid blocks counts as unsealed. An unsealed result
     * reports volume 0.
     */
    public static Result scan(Level level, BlockPos boxMin, BlockPos boxMax) {
        Set<BlockPos> room = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Seeds are the air blocks of the one-block shell around the box, edges and corners
        // included; the box itself is never entered.
        for (int x = boxMin.getX() - 1; x <= boxMax.getX() + 1; x++) {
            for (int y = boxMin.getY() - 1; y <= boxMax.getY() + 1; y++) {
                for (int z = boxMin.getZ() - 1; z <= boxMax.getZ() + 1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!inside(pos, boxMin, boxMax, 0) && level.getBlockState(pos).isAir() && room.add(pos)) {
                        queue.add(pos);
                    }
                }
            }
        }
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // Air up to REACH-1 blocks past the box may still be the room; air at REACH (8) past
            // it means the room leaks.
            if (!inside(pos, boxMin, boxMax, REACH - 1)) {
                return new Result(false, 0);
            }
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // room.add is false for a block already seen, so each block is queued at most
                // once.
                if (!inside(next, boxMin, boxMax, 0) && level.getBlockState(next).isAir() && room.add(next)) {
                    queue.add(next);
                }
            }
        }
        return new Result(!room.isEmpty(), room.size());
    }

    /**
     * True when pos lies in the box grown by margin on every side; margin 0 is the box itself.
     */
    private static boolean inside(BlockPos pos, BlockPos min, BlockPos max, int margin) {
        return pos.getX() >= min.getX() - margin && pos.getX() <= max.getX() + margin
                && pos.getY() >= min.getY() - margin && pos.getY() <= max.getY() + margin
                && pos.getZ() >= min.getZ() - margin && pos.getZ() <= max.getZ() + margin;
    }
}
