// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud of effects, an entity in the level (the game's
// entity ticking, which would apply the effects and shrink it, is not rebuilt).
package net.minecraft.world.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(Level level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * Setters in this stub store nothing.
     */
    public void setRadius(float radius) {
    }

    public void setDuration(int duration) {
    }

    public void setRadiusPerTick(float radiusPerTick) {
    }

    public void addEffect(MobEffectInstance effect) {
    }
}
