package com.example.goingnuclear.reactor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** Client side: the last known state of each reactor, by controller position, for its glow, sound and steam. */
public final class ReactorEffects {
    /**
     * Keyed by controller position; a concurrent map, so reads and writes from different threads
     * don't throw.
     */
    private static final Map<BlockPos, ClientReactor> REACTORS = new ConcurrentHashMap<>();

    public static void update(BlockPos pos, boolean assembled, float temperature, float flux, boolean scram) {
        // Each update replaces the whole record for that position.
        REACTORS.put(pos, new ClientReactor(assembled, temperature, flux, scram));
    }

    public static void remove(BlockPos pos) {
        // An entry stays until removed here, so a gone reactor keeps its last state until then.
        REACTORS.remove(pos);
    }

    @Nullable
    public static ClientReactor get(BlockPos pos) {
        // Null for a position never updated, or since removed.
        return REACTORS.get(pos);
    }

    public record ClientReactor(boolean assembled, float temperature, float flux, boolean scram) {
    }
}
