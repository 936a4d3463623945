/*
 * Copies a PhysicsReadout into a flat float array: eleven scalar values from index START, then the
 * xenon-by-hour series, then the decay-heat-by-hour series, each narrowed to float.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.sim.engine.PhysicsReadout;

/** Writes the physics readout into the snapshot's extended numbers e[48..132]. */
final class PhysicsExt {
    static final int START = 48;

    static void write(float[] e, PhysicsReadout r) {
        double[] head = {r.criticalRod(), r.shutdownMargin(), r.excessReactivity(), r.reactivity(), r.periodSeconds(),
                r.doublingSeconds(), r.decayHeat(), r.xenonPeak(), r.xenonPeakHours(), r.criticalBoronPpm(), r.operatingHours()};
        int i = START;
        for (double v : head) {
            // NaN and infinite values become 0, so every written slot holds a finite float.
            e[i++] = finite(v);
        }
        for (double v : r.xenonByHour()) {
            e[i++] = finite(v);
        }
        for (double v : r.decayHeatByHour()) {
            e[i++] = finite(v);
        }
    }

    private static float finite(double v) {
        return Double.isFinite(v) ? (float) v : 0f;
    }
}
