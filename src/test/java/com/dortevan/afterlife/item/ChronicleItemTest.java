/*
 * Puts a chronicle in Steve's main hand and uses the stack on the server side. It checks that the
 * use result carries the same stack, and that the report lines arrive exactly as /afterlife stats
 * would send them.
 */
package com.dortevan.afterlife.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dortevan.afterlife.GameRun;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Using the chronicle. */
class ChronicleItemTest {
    @TempDir
    Path world;

    @Test
    void usingTheChronicleShowsTheHoldersReport() throws Exception {
        try (GameRun game = GameRun.boot(world)) {
            ServerPlayer steve = game.join("Steve");
            // With aggression set to 30, the report's second line is predictable.
            game.data().stats(steve).aggression = 30;
            ItemStack book = new ItemStack(ModItems.CHRONICLE.get());
            steve.setItemInHand(InteractionHand.MAIN_HAND, book);
            // On the server, use sends the report and returns the held stack itself, so the result
            // is the same instance.
            assertSame(book, book.use(game.overworld(), steve, InteractionHand.MAIN_HAND).getObject());
            List<String> lines = GameRun.lines(steve);
            // lines() reads everything sent so far without clearing it; the heading is at index 0,
            // so nothing earlier reached Steve.
            assertEquals("Ledger of Steve", lines.get(0));
            assertEquals("Aggression: 30.0 (Stained), next tier at 75", lines.get(1));
        }
    }
}
