/*
 * Pins the three ChainMath curves at fixed points: heatSink, from 1 with a zero third argument to
 * values between 0 and 1 otherwise, backPressureBar, from 0 at 0.5 up to the full 40 at 1, and
 * temperatureFactor, which is 0 at 100, 1 at the 150 reference, negative below and above 1 past
 * it.
 */
package com.example.goingnuclear.sim.chain;

import static com.example.goingnuclear.sim.chain.ChainMath.backPressureBar;
import static com.example.goingnuclear.sim.chain.ChainMath.heatSink;
import static com.example.goingnuclear.sim.chain.ChainMath.temperatureFactor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChainMathTest {
    @Test
    void heatSinkBackPressureAndBoilingDrive() {
        assertEquals(1, heatSink(0, 14400, 0));
        assertEquals(0, heatSink(0, 14400, 1));
        // Half of 14400 gives 0.5, and twice 14400 still gives only 1.
        assertEquals(0.5, heatSink(7200, 14400, 1), 1e-9);
        assertEquals(1, heatSink(28800, 14400, 1));
        assertEquals(0, backPressureBar(0.5, 40));
        assertEquals(40, backPressureBar(1, 40));
        // 0.975 yields half of 40.
        assertEquals(20, backPressureBar(0.975, 40), 1e-9);
        assertEquals(0, temperatureFactor(100, 150));
        assertTrue(temperatureFactor(60, 150) < 0);
        assertEquals(1, temperatureFactor(150, 150));
        assertTrue(temperatureFactor(320, 150) > 1);
    }
}
