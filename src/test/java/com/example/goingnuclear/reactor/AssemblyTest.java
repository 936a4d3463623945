/*
 * Checks multiblock validation: the example reactor assembles and reads Cold, a hole in its edge
 * is reported with its position, and each single faulty change to a freshly built reactor makes
 * the goggles name one specific problem.
 */
package com.example.goingnuclear.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.ReactorWorld;
import com.example.goingnuclear.example.ReactorExample;
import com.example.goingnuclear.registry.ModBlocks;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class AssemblyTest extends ReactorWorld {
    @Test
    void validReactorAssemblesAndABrokenEdgeNamesTheHole() {
        run(2);
        assertTrue(controller().isAssembled());
        assertTrue(goggles().contains("State: Cold"), goggles());
        // 0, 64, 0 is a corner of the box, so removing it leaves a hole in an edge, which must be
        // reported by position after another 2 s.
        level.setBlock(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        run(2);
        assertFalse(controller().isAssembled());
        assertTrue(goggles().contains("Not assembled\n     Hole in the shell at 0, 64, 0"), goggles());
    }

    @Test
    void eachFaultyReactorNamesItsProblem() {
        // A second controller at 1, 66, 4 on the z 4 face breaks the rule of exactly one.
        assertProblem("There must be exactly one controller",
                (l, o) -> ReactorExample.place(l, o.offset(1, 2, 4), ModBlocks.REACTOR_CONTROLLER.get()));
        // A drive placed at 1, 68, 1 on the roof has no fuel channel below it.
        assertProblem("The control rod drive at 1, 68, 1 stands over no fuel channel",
                (l, o) -> ReactorExample.place(l, o.offset(1, 4, 1), ModBlocks.CONTROL_ROD_DRIVE.get()));
        // A fuel channel at 1, 65, 1 starts a column whose roof cell 1, 68, 1 has no drive.
        assertProblem("The fuel column under 1, 68, 1 has no control rod drive",
                (l, o) -> ReactorExample.place(l, o.offset(1, 1, 1), ModBlocks.FUEL_CHANNEL.get()));
        assertProblem("The inside may only hold fuel, graphite and water, not at 1, 65, 1",
                (l, o) -> l.setBlock(o.offset(1, 1, 1), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
        // A drive placed inside, at 1, 65, 1, is out of place because drives go on the roof.
        assertProblem("Control rod drives belong on the roof, not at 1, 65, 1",
                (l, o) -> ReactorExample.place(l, o.offset(1, 1, 1), ModBlocks.CONTROL_ROD_DRIVE.get()));
        assertProblem("Fuel channels and graphite belong inside, not at 0, 65, 1",
                (l, o) -> ReactorExample.place(l, o.offset(0, 1, 1), ModBlocks.GRAPHITE_MODERATOR.get()));
        // Graphite on an edge must be reported as non-casing; on a face, a few lines up, it must
        // be reported as belonging inside.
        assertProblem("Edges must be reactor casing, not at 0, 64, 1",
                (l, o) -> ReactorExample.place(l, o.offset(0, 0, 1), ModBlocks.GRAPHITE_MODERATOR.get()));
        // The wrenched ports sit mid-face at y 66: hot leg on the x 4 face, cold leg on x 0, fuel
        // on z 4.
        assertProblem("No hot leg port", (l, o) -> ReactorExample.wrench(l, o.offset(4, 2, 2)));
        assertProblem("No cold leg port", (l, o) -> ReactorExample.wrench(l, o.offset(0, 2, 2)));
        assertProblem("No fuel port", (l, o) -> ReactorExample.wrench(l, o.offset(2, 2, 4)));
    }

    /** Builds the example's reactor in a new world with one change and checks the problem the goggles name. */
    private void assertProblem(String problem, BiConsumer<ServerLevel, BlockPos> change) {
        // Each case builds in a new ServerLevel so that earlier changes don't carry over, and one
        // tick lets the reactor be validated.
        BlockPos origin = new BlockPos(0, 64, 0);
        ServerLevel world = new ServerLevel();
        ReactorExample.build(world, origin);
        change.accept(world, origin);
        world.tick();
        // origin offset 2, 2, 0 is the controller in the middle of the z 0 face; lines[2] is the
        // third line, and strip drops its indent, as the five spaces before the hole message show.
        String[] lines = ReactorExample.goggles(world, origin.offset(2, 2, 0)).split("\n");
        assertEquals(problem, lines[2].strip());
    }
}
