// Stand-in for Create's ScrollValueBehaviour: a number a player sets by scrolling over a value box.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

public class ScrollValueBehaviour extends BlockEntityBehaviour {
    private final ValueBoxTransform slot;
    private int min;
    private int max = 1;
    private int value;
    private Consumer<Integer> callback = v -> { };

    public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.slot = slot;
    }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    /**
     * The formatter is ignored here, while Create's behaviour uses it to show the value on the
     * box.
     */
    public ScrollValueBehaviour withFormatter(Function<Integer, String> formatter) {
        return this;
    }

    public ScrollValueBehaviour withCallback(Consumer<Integer> callback) {
        this.callback = callback;
        return this;
    }

    public void setValue(int value) {
        value = Math.max(min, Math.min(max, value));
        if (value != this.value) {
            this.value = value;
            callback.accept(value);
        }
    }

    public int getValue() {
        return value;
    }

    public boolean scroll(Direction face, int value) {
        if (!slot.testHit(blockEntity.getBlockState(), face)) {
            return false;
        }
        setValue(value);
        return true;
    }
}
