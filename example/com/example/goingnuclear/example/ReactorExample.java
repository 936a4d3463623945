package com.example.goingnuclear.example;

import com.example.goingnuclear.GoingNuclear;
import com.example.goingnuclear.reactor.ReactorControllerBlockEntity;
import com.example.goingnuclear.reactor.ReactorPortBlock;
import com.example.goingnuclear.registry.ModBlocks;
import com.example.goingnuclear.registry.ModFluids;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * The host's part, as the game and a player would do it: loads the mod (the model is chosen in
 * config/goingnuclear-common.toml), builds a 5x5x5 reactor, pipes water to the cold leg and fuel to the fuel
 * port, scrolls the rod box, and runs the world while a turbine takes the steam from the hot leg. Every 30 game
 * seconds it prints the goggles (read on the client) and what a player beside the reactor was told.
 * Arguments: game seconds to run (600), rod insertion in percent (50).
 */
public final class ReactorExample {
    /** A reactor's controller and ports. */
    public record Reactor(BlockPos controller, BlockPos hotLeg, BlockPos coldLeg, BlockPos fuel, BlockPos relief,
            BlockPos drive) {
    }

    /**
     * Runs seconds * 20 ticks. Pipes are worked before every tick, the rods are set once, and a
     * report is printed every 600 ticks.
     */
    public static void main(String[] args) throws ReflectiveOperationException {
        // Game seconds to run; the default of 600 is 12000 ticks.
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 600;
        // Rod insertion in percent, scrolled onto the rod box; 50 by default.
        int rods = args.length > 1 ? Integer.parseInt(args[1]) : 50;
        ModLoader.load(GoingNuclear.class, Path.of("config"));
        ServerLevel level = new ServerLevel();
        Reactor reactor = build(level, new BlockPos(0, 64, 0));
        // Stands 12 blocks north of the reactor's north wall, in line with the controller's column
        // (x 2.5) and at its height: y 66 for a reactor built at y 64.
        ServerPlayer player = new ServerPlayer(level, 2.5, 66, -12);
        level.addFreshEntity(player);
        for (int tick = 1; tick <= seconds * 20; tick++) {
            // Pipes before each tick, so every tick the controller sees full feeds and an emptied
            // hot leg.
            pipe(level, reactor, true, true);
            level.tick();
            if (tick == 40) {
                var controller = (ReactorControllerBlockEntity) level.getBlockEntity(reactor.controller());
                // Rods are scrolled once, at tick 40 (two game seconds in). The rod box sits on
                // the controller's face, which is north because place() has the player looking
                // south.
                controller.getBehaviour(ScrollValueBehaviour.class).scroll(Direction.NORTH, rods);
            }
            // 600 ticks are the 30 game seconds between reports.
            if (tick % 600 == 0) {
                System.out.println("--- " + tick / 20 + " s");
                System.out.println(goggles(level, reactor.controller()));
                player.messages.forEach(m -> System.out.println("> " + m.getString()));
                // Cleared so each report shows only what the player was told since the last one.
                player.messages.clear();
            }
        }
    }

    /**
     * Builds a 5x5x5 reactor from its lowest corner o, as a player would: the controller in the north wall, three
     * fuel channels under one rod drive, ports set with the wrench: hot leg east, cold leg west, fuel south, relief.
     */
    public static Reactor build(ServerLevel level, BlockPos o) {
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                for (int z = 0; z < 5; z++) {
                    // Any block on an outer layer of the 5x5x5 cube is casing. The 3x3x3 inside
                    // stays empty except for the centre column.
                    boolean shell = x == 0 || x == 4 || y == 0 || y == 4 || z == 0 || z == 4;
                    if (shell) {
                        place(level, o.offset(x, y, z), ModBlocks.REACTOR_CASING.get());
                    } else if (x == 2 && z == 2) {
                        place(level, o.offset(x, y, z), ModBlocks.FUEL_CHANNEL.get());
                    }
                }
            }
        }
        // Ports replace casing blocks. The controller is in the middle of the north wall (z 0),
        // the hot leg on the east wall (x 4) and the cold leg on the west wall (x 0). Fuel is on
        // the south wall (z 4), relief on the east wall one above the hot leg, and the drive
        // mid-roof (y 4) over the channel column.
        Reactor r = new Reactor(o.offset(2, 2, 0), o.offset(4, 2, 2), o.offset(0, 2, 2), o.offset(2, 2, 4),
                o.offset(4, 3, 2), o.offset(2, 4, 2));
        place(level, r.controller(), ModBlocks.REACTOR_CONTROLLER.get());
        place(level, r.drive(), ModBlocks.CONTROL_ROD_DRIVE.get());
        // The array order must match ReactorPortKind's order. A port is placed as the first kind,
        // HOT_LEG, and wrenched once per index: the cold leg once, fuel twice, relief three times.
        BlockPos[] ports = {r.hotLeg(), r.coldLeg(), r.fuel(), r.relief()};
        for (int kind = 0; kind < ports.length; kind++) {
            place(level, ports[kind], ModBlocks.REACTOR_PORT.get());
            for (int i = 0; i < kind; i++) {
                wrench(level, ports[kind]);
            }
        }
        return r;
    }

    /** The goggles' lines for a controller, read on the client copy. */
    public static String goggles(ServerLevel level, BlockPos controller) {
        // Reads the client's block entity, so the lines show only what was synced to the client.
        List<Component> lines = new ArrayList<>();
        ((ReactorControllerBlockEntity) level.client.getBlockEntity(controller)).addToGoggleTooltip(lines, false);
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    /** A player standing north of the block, looking south, places it. */
    public static void place(ServerLevel level, BlockPos pos, Block block) {
        // Direction.SOUTH is the way the placer looks; the controller turns to face the opposite
        // way, north.
        level.setBlock(pos, block.getStateForPlacement(new BlockPlaceContext(level, pos, Direction.SOUTH)), Block.UPDATE_ALL);
    }

    /**
     * One wrench turns the port to the next kind in ReactorPortKind's order.
     */
    public static void wrench(ServerLevel level, BlockPos pos) {
        ((ReactorPortBlock) level.getBlockState(pos).getBlock()).onWrenched(level.getBlockState(pos), new UseOnContext(level, pos));
    }

    /** One tick of pipes: water into the cold leg, fuel into the fuel port and, with a turbine, steam out. */
    public static void pipe(ServerLevel level, Reactor r, boolean water, boolean turbine) {
        if (water) {
            // Offers 8000 mB of water a tick; fill returns what the cold leg took and the rest is
            // dropped.
            port(level, r.coldLeg()).fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        }
        // Offers 1000 mB of fuel every tick, whatever the water and turbine flags.
        port(level, r.fuel()).fill(new FluidStack(ModFluids.ENRICHED_URANYL_NITRATE.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        if (turbine) {
            // Integer.MAX_VALUE drains whatever the hot leg holds, like a turbine taking all the
            // steam.
            port(level, r.hotLeg()).drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /**
     * The side is null; the registered provider returns the same handler for every side.
     */
    public static IFluidHandler port(ServerLevel level, BlockPos pos) {
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
    }
}
