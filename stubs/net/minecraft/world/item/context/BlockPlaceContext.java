// Stand-in for Minecraft's BlockPlaceContext: a player placing a block while looking one way.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class BlockPlaceContext extends UseOnContext {
    private final Direction looking;

    public BlockPlaceContext(Level level, BlockPos pos, Direction looking) {
        super(level, pos);
        this.looking = looking;
    }

    public Direction getHorizontalDirection() {
        return looking;
    }
}
