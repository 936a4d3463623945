/*
 * Block entity of a control rod drive holding the rod insertion and scram flag; drive() is the one
 * writer, marking the entity dirty and pushing a block update so the client copy, fed by
 * getUpdateTag, gets the new values. Both fields are saved and loaded under the keys Insertion and
 * Scram.
 */
package com.example.goingnuclear.reactor;

import com.example.goingnuclear.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps the rod position and scram state the controller last sent, for the drive's rods on the client. */
public class ControlRodDriveBlockEntity extends BlockEntity {
    /**
     * Defaults to 100, the same value load falls back to when no Insertion key is stored.
     */
    private int insertion = 100;
    private boolean scram;

    public ControlRodDriveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROL_ROD_DRIVE.get(), pos, state);
    }

    public void drive(int insertion, boolean scram) {
        this.insertion = insertion;
        this.scram = scram;
        setChanged();
        // Without a level the values are only stored and marked changed; no client update is sent.
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public int getInsertion() {
        return insertion;
    }

    public boolean isScrammed() {
        return scram;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Insertion", insertion);
        tag.putBoolean("Scram", scram);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        insertion = tag.contains("Insertion") ? tag.getInt("Insertion") : 100;
        scram = tag.getBoolean("Scram");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }
}
