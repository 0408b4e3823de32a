/*
 * Registers the /afterlife command tree on the server. Any player may view their own ledger
 * report. Sources with permission level 2 may also view another player's report, force entry to or
 * exit from the afterlife dimension, and overwrite a player's aggression. Branches read or write
 * the shared AfterlifeData saved state, or hand travel off to Travel. Each returns 1 when it acted
 * and 0 when it did nothing, and that becomes the command's result value.
 */
package com.dortevan.afterlife.command;

import com.dortevan.afterlife.AfterlifeMod;
import com.dortevan.afterlife.data.AfterlifeData;
import com.dortevan.afterlife.data.PlayerStats;
import com.dortevan.afterlife.soul.Tier;
import com.dortevan.afterlife.world.Travel;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = AfterlifeMod.MODID)
public final class AfterlifeCommand {

    private AfterlifeCommand() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("afterlife")
                .then(Commands.literal("stats")
                        .executes(ctx -> {
                            // getPlayerOrException makes the command fail when it is run from the
                            // console or a command block, because the report has to go to a
                            // player.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            AfterlifeData.get(p.server).sendReport(p, p.getUUID());
                            return 1;
                        })
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(s -> s.hasPermission(2))
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // The viewer must still be a player. The target is used only
                                    // for its UUID, which is the key the report looks up in the
                                    // ledger.
                                    ServerPlayer viewer = ctx.getSource().getPlayerOrException();
                                    AfterlifeData.get(viewer.server).sendReport(viewer, target.getUUID());
                                    return 1;
                                })))
                .then(Commands.literal("enter")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // Returns 0 without travelling if the player is already in the
                            // afterlife, so a repeated enter does nothing. leave mirrors this in
                            // the other direction.
                            if (AfterlifeMod.isAfterlife(p.level())) {
                                return 0;
                            }
                            return Travel.enter(p) ? 1 : 0;
                        }))
                .then(Commands.literal("leave")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            if (!AfterlifeMod.isAfterlife(p.level())) {
                                return 0;
                            }
                            return Travel.leave(p) ? 1 : 0;
                        }))
                .then(Commands.literal("aggression")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0))
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            // The argument's lower bound of 0 keeps aggression
                                            // non-negative; there is no upper bound.
                                            double v = DoubleArgumentType.getDouble(ctx, "value");
                                            AfterlifeData data = AfterlifeData.get(target.server);
                                            PlayerStats s = data.stats(target);
                                            // Overwrites the stored value outright. setDirty then
                                            // marks the ledger so the change is written on the
                                            // next save.
                                            s.aggression = v;
                                            data.setDirty();
                                            // Passing true also broadcasts the feedback to other
                                            // operators. The tier shown is recomputed from the new
                                            // value.
                                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                                    "afterlifeciv.cmd.aggression",
                                                    target.getGameProfile().getName(),
                                                    String.format("%.1f", v),
                                                    Tier.name(s.tier())), true);
                                            return 1;
                                        }))))
                );
    }
}
