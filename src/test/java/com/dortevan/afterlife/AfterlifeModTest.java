/*
 * Boots the mod on a temporary world folder and checks two things. The first test checks what a
 * single boot registers: items, the echo entity type, the creative tab contents and the afterlife
 * dimension. The second test fills the ledger with varied data in one boot, then boots again on
 * the same folder to check that all of it was saved and read back. Each GameRun is closed by
 * try-with-resources, which stops its server before the next boot.
 */
package com.dortevan.afterlife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.data.SoulRecord;
import com.dortevan.afterlife.entity.ModEntities;
import com.dortevan.afterlife.entity.PlayerEchoEntity;
import com.dortevan.afterlife.item.ModItems;
import com.dortevan.afterlife.soul.Category;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading the mod and saving the world. */
class AfterlifeModTest {
    @TempDir
    Path world;

    /**
     * Maps a tab's stacks to registry ids such as "afterlifeciv:obol", so tab contents can be
     * compared as ordered string lists.
     */
    private static List<String> names(List<ItemStack> tab) {
        return tab.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
    }

    @Test
    void loadingRegistersContentTabsAndTheAfterlife() throws Exception {
        try (GameRun game = GameRun.boot(world)) {
            for (String item : List.of("obol", "soul_essence", "chronicle", "soul_anchor")) {
                assertNotNull(BuiltInRegistries.ITEM.get(AfterlifeMod.id(item)), item);
            }
            assertEquals("afterlifeciv:player_echo", BuiltInRegistries.ENTITY_TYPE.getKey(ModEntities.PLAYER_ECHO.get()).toString());
            PlayerEchoEntity echo = ModEntities.PLAYER_ECHO.get().create(game.afterlife());
            // A fresh echo that was never set up from a record has a maximum health of 30.
            assertEquals(30.0f, echo.getMaxHealth());
            // List equality means the tab holds exactly these three mod items, in this order.
            assertEquals(List.of("afterlifeciv:obol", "afterlifeciv:chronicle", "afterlifeciv:soul_anchor"),
                    names(game.launcher.tabs.get(CreativeModeTabs.TOOLS_AND_UTILITIES)));
            assertEquals(List.of("afterlifeciv:soul_essence"), names(game.launcher.tabs.get(CreativeModeTabs.INGREDIENTS)));
            assertEquals("afterlifeciv:afterlife", game.afterlife().dimension().location().toString());
        }
    }

    @Test
    void theLedgerIsSavedWithTheWorldAndReadBack() throws Exception {
        // The id is made outside both boots so that the second boot can look up the echo and its
        // lost items.
        UUID ghost = UUID.randomUUID();
        try (GameRun game = GameRun.boot(world)) {
            ServerPlayer steve = game.join("Steve");
            // Aggression is set through the command, so it reaches the saved stats the way a
            // player's would.
            game.run(steve, "afterlife aggression Steve 80");
            AfterlifeData data = game.data();
            SoulRecord rec = new SoulRecord();
            rec.category = Category.PET;
            rec.type = "minecraft:wolf";
            rec.name = "Rex";
            rec.owner = steve.getUUID();
            rec.betrayed = true;
            data.addRecord(rec);
            data.armyPool.put("minecraft:zombie", 7);
            data.beastPool.put("minecraft:pig", 2);
            EchoRecord echo = new EchoRecord();
            // After reload, the second boot expects nextId to read back as 3.
            echo.id = data.nextId++;
            echo.uuid = ghost;
            echo.name = "Ghost";
            echo.lastKiller = "Steve";
            echo.killers.add(steve.getUUID());
            data.echoes.put(ghost, echo);
            ListTag lost = new ListTag();
            // One empty tag is enough: a read-back size of 1 shows the list itself survived.
            lost.add(new CompoundTag());
            data.lostItems.put(ghost, lost);
        }
        // This is a new server on the same folder, so everything checked below has to come from
        // disk.
        try (GameRun game = GameRun.boot(world)) {
            ServerPlayer steve = game.join("Steve");
            game.run(steve, "afterlife stats");
            // Index 1 follows the "Ledger of" heading; it shows that 80 survived along with its
            // tier and next threshold.
            assertEquals("Aggression: 80.0 (Bloodied), next tier at 200", GameRun.lines(steve).get(1));
            AfterlifeData data = game.data();
            // The PET record was filed under pets and is the only one there.
            SoulRecord rec = data.pets.get(0);
            assertEquals("Rex", rec.name);
            assertEquals(steve.getUUID(), rec.owner);
            assertTrue(rec.betrayed);
            assertEquals(7, data.armyPool.get("minecraft:zombie"));
            assertEquals(2, data.beastPool.get("minecraft:pig"));
            EchoRecord echo = data.echoes.get(ghost);
            assertEquals("Steve", echo.lastKiller);
            assertTrue(echo.killers.contains(steve.getUUID()));
            assertEquals(1, data.lostItems.get(ghost).size());
            assertEquals(3, data.nextId);
        }
    }
}
