package com.example.goingnuclear.hazard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;

/** Radioactive water or fuel let out of a reactor: a lingering poison cloud that grows with the spill. */
public final class Contamination {
    public static void spill(ServerLevel level, BlockPos pos, int mB) {
        // Nothing happens for zero or negative amounts.
        if (mB <= 0) {
            return;
        }
        AreaEffectCloud cloud = new AreaEffectCloud(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        // Radius 2 + sqrt(mB / 100): 100 mB gives 3 blocks, 1600 mB gives 6.
        cloud.setRadius(2f + (float) Math.sqrt(mB / 100.0));
        // Duration in ticks is 600 + mB / 2 with integer division: 1000 mB lasts 1100 ticks.
        cloud.setDuration(600 + mB / 2);
        cloud.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        level.addFreshEntity(cloud);
    }
}
