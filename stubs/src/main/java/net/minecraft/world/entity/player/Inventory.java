// Stand-in for the game: a player's 41 slots (36 main, 4 armour, 1 offhand).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final Player player;
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getContainerSize() {
        return slots.size();
    }

    public ItemStack getItem(int slot) {
        return slots.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        slots.set(slot, stack);
    }

    public boolean add(ItemStack stack) {
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = slots.get(i);
            // Matches by item alone; the game's also needs equal components and tries the selected
            // slot and offhand first.
            if (!s.isEmpty() && s.getItem() == stack.getItem() && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (slots.get(i).isEmpty()) {
                slots.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public void clearContent() {
        Collections.fill(slots, ItemStack.EMPTY);
    }

    public void dropAll() {
        for (int i = 0; i < slots.size(); i++) {
            if (!slots.get(i).isEmpty()) player.drop(slots.get(i), true);
            slots.set(i, ItemStack.EMPTY);
        }
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).isEmpty()) continue;
            CompoundTag tag = slots.get(i).save(player.level().registryAccess());
            // Stores the list index 0 to 40; the game saves armour as 100 to 103 and the offhand
            // as 150.
            tag.putByte("Slot", (byte) i);
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            if (slot < slots.size()) slots.set(slot, ItemStack.parseOptional(player.level().registryAccess(), tag));
        }
    }
}
