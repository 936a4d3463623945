/*
 * Checks how rod insertion is set: through the controller's scroll box, its rod methods, a
 * redstone signal and a remote scram. The drive is read from the client level, so its values show
 * the insertion reached the client copy of the drive. A scram forces insertion to 100 and holds it
 * there while redstone stays on.
 */
package com.example.goingnuclear.reactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.goingnuclear.ReactorWorld;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class RodsTest extends ReactorWorld {
    private ControlRodDriveBlockEntity drive() {
        return (ControlRodDriveBlockEntity) level.client.getBlockEntity(r.drive());
    }

    @Test
    void rodBoxOnTheFrontAndTheRodCallsMoveTheRodsAndTheDrives() {
        run(2);
        ScrollValueBehaviour box = controller().getBehaviour(ScrollValueBehaviour.class);
        // The box answers only on the front face: a scroll on SOUTH is refused and one on NORTH
        // sets 30.
        assertFalse(box.scroll(Direction.SOUTH, 30));
        assertTrue(box.scroll(Direction.NORTH, 30));
        run(0.1);
        assertEquals(30, controller().getInsertion());
        assertEquals(30, drive().getInsertion());
        assertTrue(goggles().contains("Rods: 30 %"), goggles());
        // changeInsertion moves by a delta, so 30 - 10 gives 20.
        controller().changeInsertion(-10);
        assertEquals(20, controller().getInsertion());
        // powerOff drives insertion to 100, and both the drive and the box value follow.
        controller().powerOff();
        run(0.1);
        assertEquals(100, drive().getInsertion());
        assertEquals(100, box.getValue());
    }

    @Test
    void redstoneScramsUntilARodCommandAfterItIsGoneAndRemoteScramScrams() {
        run(2);
        controller().setInsertion(40);
        // The redstone block sits one block north of the controller, since offset(0, 0, -1) is the
        // NORTH step.
        level.setBlock(r.controller().offset(0, 0, -1), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        run(0.5);
        assertTrue(controller().isScrammed() && drive().isScrammed());
        assertTrue(messages().contains("SCRAM! The rods drop into the core."), messages());
        // While the signal is on, a rod command is ignored and insertion stays at 100.
        controller().setInsertion(40);
        assertEquals(100, controller().getInsertion());
        level.setBlock(r.controller().offset(0, 0, -1), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Once the signal is gone, the next rod command clears the scram and sets 40.
        controller().setInsertion(40);
        assertFalse(controller().isScrammed());
        assertEquals(40, controller().getInsertion());
        // remoteScram sets 100 at once, without a step, and powerOn clears the scram.
        controller().remoteScram();
        assertEquals(100, controller().getInsertion());
        controller().powerOn();
        assertFalse(controller().isScrammed());
    }
}
