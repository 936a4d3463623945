// Stand-in for Minecraft's ServerLevel: the server world, ticked one game tick at a time, with a client copy
// that it keeps up to date as the game's network does.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public final Level client = new Level(true);
    private final MinecraftServer server = new MinecraftServer();

    public ServerLevel() {
        super(false);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Nothing is sent and 0 is returned, unlike Minecraft, which returns how many players it sent
     * to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return 0;
    }

    public void tick() {
        gameTime++;
        tickBlockEntities();
        client.tickBlockEntities();
        for (Map.Entry<BlockPos, BlockState> e : new ArrayList<>(blocks.entrySet())) {
            BlockState state = e.getValue();
            // Each block rolls separately here, unlike Minecraft's random picks per section.
            if (state.getBlock().isRandomlyTicking(state) && random.nextInt(1365) == 0) {
                state.getBlock().randomTick(state, this, e.getKey(), random);
            }
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        client.setBlock(pos, newState, 0);
        BlockEntity be = getBlockEntity(pos);
        BlockEntity copy = client.getBlockEntity(pos);
        if (be != null && copy != null) {
            copy.handleUpdateTag(be.getUpdateTag(registryAccess()), client.registryAccess());
        }
    }
}
