package com.dortevan.afterlife.item;

import net.minecraft.world.item.Item;

/** The obol, a coin for the dead. Its use on souls is handled by Director.onInteract. */
public class ObolItem extends Item {
    public ObolItem(Properties properties) {
        super(properties);
    }
}
