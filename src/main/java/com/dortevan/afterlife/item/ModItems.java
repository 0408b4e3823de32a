/*
 * Registers the mod's four items through a deferred item register and adds them to vanilla
 * creative tabs when each tab's contents are built. The obol, chronicle and soul anchor go to
 * tools and utilities, and soul essence goes to ingredients. Each item is created lazily by its
 * supplier, so the DeferredItem handles passed to event.accept resolve only after registration.
 */
package com.dortevan.afterlife.item;

import com.dortevan.afterlife.AfterlifeMod;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = AfterlifeMod.MODID)
public final class ModItems {
    private ModItems() {
    }

    /**
     * This register must be attached to the mod event bus elsewhere, or none of these holders will
     * resolve.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(AfterlifeMod.MODID);

    public static final DeferredItem<ObolItem> OBOL =
            ITEMS.register("obol", () -> new ObolItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    /**
     * Plain item with default properties and no custom class.
     */
    public static final DeferredItem<Item> SOUL_ESSENCE =
            ITEMS.register("soul_essence", () -> new Item(new Item.Properties()));

    /**
     * Stacks to 1, while the obol and soul anchor stack to 16 each.
     */
    public static final DeferredItem<ChronicleItem> CHRONICLE =
            ITEMS.register("chronicle", () -> new ChronicleItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<SoulAnchorItem> SOUL_ANCHOR =
            ITEMS.register("soul_anchor", () -> new SoulAnchorItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    /**
     * The handler is called once per tab, and every tab other than the two checked here gets
     * nothing from it.
     */
    @SubscribeEvent
    public static void addToTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(OBOL);
            event.accept(CHRONICLE);
            event.accept(SOUL_ANCHOR);
        } else if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(SOUL_ESSENCE);
        }
    }
}
