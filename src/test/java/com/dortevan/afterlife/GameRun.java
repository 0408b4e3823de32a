package com.dortevan.afterlife;

import com.dortevan.afterlife.data.AfterlifeData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.Launcher;

/** Boots the mod through the launcher's code in a world folder and acts as the game around it. */
public final class GameRun implements AutoCloseable {
    public final Launcher launcher;
    public final MinecraftServer server;

    private GameRun(Launcher launcher) {
        this.launcher = launcher;
        this.server = launcher.server;
    }

    public static GameRun boot(Path world) throws Exception {
        return new GameRun(Launcher.boot(world, false));
    }

    public static GameRun bootClient(Path world) throws Exception {
        return new GameRun(Launcher.boot(world, true));
    }

    public ServerPlayer join(String name) {
        return launcher.login(name, 4);
    }

    public int run(ServerPlayer player, String command) {
        return launcher.command(player, command);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    public ServerLevel afterlife() {
        return server.getLevel(AfterlifeMod.AFTERLIFE);
    }

    public AfterlifeData data() {
        return AfterlifeData.get(server);
    }

    /** Creates an entity of the type at the spot and adds it to the level, as a spawn would. */
    public <T extends Entity> T spawn(EntityType<T> type, Level level, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Every chat, action-bar and title line the player has received, translated. */
    public static List<String> lines(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        player.connection.sent.forEach(p -> {
            String text = Launcher.describe(p);
            if (text != null) lines.add(text);
        });
        return lines;
    }

    /** The lines received since the last call, which are then forgotten. */
    public static List<String> said(ServerPlayer player) {
        List<String> lines = lines(player);
        player.connection.sent.clear();
        return lines;
    }

    @Override
    public void close() {
        server.stopServer();
    }
}
