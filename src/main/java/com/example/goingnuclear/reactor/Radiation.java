/*
 * Keeps the reactor controllers that currently irradiate in one static concurrent set, filled and
 * emptied through register and unregister and read through sources(); awardNear grants
 * advancements to server players near a position.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.GoingNuclear;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/** The running reactors that irradiate their surroundings, and the advancements granted near a reactor. */
public final class Radiation {
    private static final Set<ReactorControllerBlockEntity> SOURCES = ConcurrentHashMap.newKeySet();

    public static void register(ReactorControllerBlockEntity source) {
        SOURCES.add(source);
    }

    public static void unregister(ReactorControllerBlockEntity source) {
        SOURCES.remove(source);
    }

    public static Set<ReactorControllerBlockEntity> sources() {
        // Read-only but live view: later register and unregister calls show through it.
        return Collections.unmodifiableSet(SOURCES);
    }

    /** Grants the advancement goingnuclear:key to every player within radius blocks of pos. */
    public static void awardNear(ServerLevel level, BlockPos pos, double radius, String key) {
        AdvancementHolder advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath(GoingNuclear.MODID, key));
        if (advancement == null) {
            return;
        }
        // The search box is the block's unit cube inflated by radius on each side, a cube rather
        // than a sphere: radius 4 gives a box 9 blocks wide; each player found is awarded the
        // criterion named reactor.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(radius))) {
            player.getAdvancements().award(advancement, "reactor");
        }
    }
}
