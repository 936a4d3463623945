/*
 * Checks Containment.scan on hand-built shells around the reactor box, and how a sealed
 * containment fills when the controller vents into it. shell and enclose set blocks only outside
 * the box, so the reactor itself is left whole; the venting tests then read goggles text, chat and
 * the snapshot's containment pressure.
 */
package com.example.goingnuclear.hazard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.Config;
import com.example.goingnuclear.ReactorWorld;
import com.example.goingnuclear.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class ContainmentTest extends ReactorWorld {
    /**
     * The box spans x and z 0 to 4 and y 64 to 68, the reactor ReactorWorld builds at 0, 64, 0.
     */
    private final BlockPos boxMin = new BlockPos(0, 64, 0);
    private final BlockPos boxMax = new BlockPos(4, 68, 4);

    /** Fills the cube from -d to 4 + d around the reactor box with the block, then hollows out what lies within. */
    private void shell(int d, BlockState wall, int hollow) {
        for (int x = -d; x <= 4 + d; x++) {
            for (int y = -d; y <= 4 + d; y++) {
                for (int z = -d; z <= 4 + d; z++) {
                    // inBox cells are never overwritten; inside uses the largest axis distance
                    // from the centre cell 2, so with d 2 and hollow 1, x -1 has distance 3 and
                    // becomes air while x -2 has distance 4 and becomes wall.
                    boolean inBox = x >= 0 && x <= 4 && y >= 0 && y <= 4 && z >= 0 && z <= 4;
                    boolean inside = Math.max(Math.max(Math.abs(x - 2), Math.abs(y - 2)), Math.abs(z - 2)) <= 2 + hollow;
                    if (!inBox) {
                        level.setBlock(new BlockPos(x, 64 + y, z), inside ? Blocks.AIR.defaultBlockState() : wall, Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    /** Obsidian all around the reactor box but for an air pocket of 3 x 3 on its roof. */
    private void enclose() {
        // With hollow 0 only box cells count as inside, so every other cell of the cube from -2 to
        // 6 becomes obsidian, flat against the casing.
        shell(2, Blocks.OBSIDIAN.defaultBlockState(), 0);
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                // y 69 is the layer right above the roof at 68, so this 3 x 3 pocket is the only
                // air the containment holds.
                level.setBlock(new BlockPos(x, 69, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    @Test
    void aClosedRoomIsSealedWithItsAirAnOpenOrTooLargeOneIsNot() {
        shell(2, Blocks.STONE.defaultBlockState(), 1);
        // Air fills the 7 x 7 x 7 cube from -1 to 5 except the 125 box cells, so a sealed result
        // counting 343 - 125 = 218 is expected.
        assertEquals(new Containment.Result(true, 7 * 7 * 7 - 125), Containment.scan(level, boxMin, boxMax));
        // -2 lies in the stone wall layer, so removing this one block opens the room to the
        // outside.
        level.setBlock(new BlockPos(-2, 66, 2), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(Containment.scan(level, boxMin, boxMax).sealed());
        // A room hollowed out to REACH around the box, walled one block further, must not count as
        // sealed; the test's name calls it too large.
        shell(Containment.REACH + 1, Blocks.STONE.defaultBlockState(), Containment.REACH);
        assertFalse(Containment.scan(level, boxMin, boxMax).sealed());
    }

    @Test
    void ventingRaisesTheSealedContainmentsPressureUntilItFails() {
        enclose();
        run(12);
        // Before any venting the enclosed reactor reads a containment at 0.0 bar.
        assertTrue(goggles().contains("Containment: 0.0 bar"), goggles());
        controller().toggleManualValve();
        assertTrue(runUntil(120, () -> messages().contains("The containment failed!")));
        // Once the containment has failed, the goggles must show none.
        assertTrue(goggles().contains("Containment: none"), goggles());
    }

    @Test
    void withAccidentsOffTheContainmentHolds() {
        Config.ACCIDENTS_ENABLED.set(false);
        enclose();
        run(12);
        controller().toggleManualValve();
        // With accidents off the pressure is let pass 7 bar, and still no failure message may
        // appear.
        assertTrue(runUntil(120, () -> controller().snapshot().containmentPressure() > 7));
        assertFalse(messages().contains("containment failed"));
    }

    @Test
    void aSealedMeltdownLeavesCoriumOnTheFloor() {
        Config.ACCIDENTS_ENABLED.set(false);
        Config.AUTO_SCRAM.set(false);
        enclose();
        water = false;
        run(12);
        controller().fillVessel();
        controller().setInsertion(0);
        assertTrue(runUntil(900, () -> messages().contains("MELTDOWN!")));
        // Corium must land on the centre cell 2, 65, 2 but not at 1, 65, 1, and the obsidian wall
        // at 2, 64, -2 must stay in place.
        assertTrue(level.getBlockState(new BlockPos(2, 65, 2)).is(ModBlocks.CORIUM.get()));
        assertFalse(level.getBlockState(new BlockPos(1, 65, 1)).is(ModBlocks.CORIUM.get()));
        assertTrue(level.getBlockState(new BlockPos(2, 64, -2)).is(Blocks.OBSIDIAN));
    }
}
