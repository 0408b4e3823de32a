package com.dortevan.afterlife.item;

import net.minecraft.world.item.Item;

/** The soul anchor. Held at death, it keeps the inventory and experience; see Remembrance. */
public class SoulAnchorItem extends Item {
    public SoulAnchorItem(Properties properties) {
        super(properties);
    }
}
