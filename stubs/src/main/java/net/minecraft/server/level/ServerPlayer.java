// Stand-in for the game: a player on the server, with connection, permission level and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /**
     * This connection only appends each packet to its sent list and reaches no client, while the
     * game's connection sends packets over the network.
     */
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        connection.send(new ClientboundSystemChatPacket(message, actionBar));
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (target != from) {
            remove(RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(target);
        }
        moveTo(x, y, z, yRot, xRot);
        if (target != from) target.addFreshEntity(this);
    }

    public void respawn() {
        dead = false;
        setHealth(getMaxHealth());
        lastHurtByPlayer = null;
        lastHurtByMob = null;
        if (!server.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            experienceLevel = totalExperience = 0;
            experienceProgress = 0;
        }
    }
}
