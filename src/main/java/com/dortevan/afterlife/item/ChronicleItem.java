package com.dortevan.afterlife.item;

import com.dortevan.afterlife.data.AfterlifeData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The chronicle: using it shows the holder their own ledger report, as /afterlife stats does. */
public class ChronicleItem extends Item {
    public ChronicleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The report is built on the server, where the ledger lives.
        if (player instanceof ServerPlayer sp) {
            AfterlifeData.get(sp.server).sendReport(sp, sp.getUUID());
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
