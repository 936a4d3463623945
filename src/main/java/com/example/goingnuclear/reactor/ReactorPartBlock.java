package com.example.goingnuclear.reactor;

import net.minecraft.world.level.block.Block;

/** A plain reactor block: the casing and the graphite moderator. */
public class ReactorPartBlock extends Block implements ReactorPart {
    /**
     * No behaviour of its own; implementing ReactorPart is all it adds.
     */
    public ReactorPartBlock(Properties properties) {
        super(properties);
    }
}
