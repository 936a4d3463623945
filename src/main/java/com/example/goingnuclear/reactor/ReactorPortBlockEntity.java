package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * A port of an assembled reactor. Its fluid handler reaches the linked controller's tanks by the port's kind:
 * coolant in at the cold leg, steam out at the hot leg, fuel in and spent fuel out at the fuel port, relief
 * steam out at the relief port. An unlinked port takes and gives nothing.
 */
public class ReactorPortBlockEntity extends BlockEntity {
    /** Enrichment, in percent, of the enriched uranyl nitrate the fuel port takes. */
    public static final float FUEL_ENRICHMENT = 4.0f;

    /**
     * Null while unlinked.
     */
    @Nullable
    private BlockPos controller;
    private boolean venting;
    private final IFluidHandler fluidHandler = new PortFluidHandler();

    public ReactorPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_PORT.get(), pos, state);
    }

    public ReactorPortKind kind() {
        return getBlockState().getValue(ReactorPortBlock.MODE);
    }

    /** Links the port to the controller of its assembled reactor, or unlinks it with null. */
    public void setController(@Nullable BlockPos pos) {
        // The entity is marked changed only when the link actually changes.
        if (!Objects.equals(controller, pos)) {
            controller = pos;
            setChanged();
        }
    }

    /** Whether a relief port is blowing steam off. */
    public void setVenting(boolean venting) {
        // Saves and sends to clients only on a change.
        if (this.venting != venting) {
            this.venting = venting;
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    public boolean isVenting() {
        return venting;
    }

    public IFluidHandler fluidHandler() {
        return fluidHandler;
    }

    @Nullable
    private ReactorControllerBlockEntity linked() {
        // A stored position whose block entity is gone or of another type counts as unlinked, as
        // does a port not yet in a world.
        return controller != null && level != null
                && level.getBlockEntity(controller) instanceof ReactorControllerBlockEntity c ? c : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (controller != null) {
            // Stored packed as a long; a missing key loads as unlinked.
            tag.putLong("Controller", controller.asLong());
        }
        tag.putBoolean("Venting", venting);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        controller = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
        venting = tag.getBoolean("Venting");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the controller link and the venting flag.
        return saveWithoutMetadata(registries);
    }

    private class PortFluidHandler implements IFluidHandler {
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            ReactorControllerBlockEntity c = linked();
            if (c == null) {
                return 0;
            }
            // Only the cold leg and fuel port take fluid; hot leg and relief refuse it.
            return switch (kind()) {
                case COLD_LEG -> c.coldBuffer.fill(resource, action);
                case FUEL -> {
                    int filled = c.fuel.fill(resource, action);
                    // The controller hears of fuel only on EXECUTE with something taken, so
                    // simulated fills change nothing. The enrichment is always FUEL_ENRICHMENT.
                    if (filled > 0 && action.execute()) {
                        c.onFuelAdded(filled, FUEL_ENRICHMENT);
                    }
                    yield filled;
                }
                default -> 0;
            };
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            ReactorControllerBlockEntity c = linked();
            // Hot leg gives outBuffer, fuel port gives waste, relief gives steam, and the cold leg
            // gives nothing.
            FluidTank tank = c == null ? null : switch (kind()) {
                case HOT_LEG -> c.outBuffer;
                case FUEL -> c.waste;
                case RELIEF -> c.steam;
                default -> null;
            };
            return tank == null ? FluidStack.EMPTY : tank.drain(maxDrain, action);
        }
    }
}
