// Stand-in for Minecraft's FluidState: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid fluid) {
    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }
}
