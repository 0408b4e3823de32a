// Stand-in for the game: the default skin of a profile without its own.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final PlayerSkin STEVE = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));
    private static final PlayerSkin ALEX = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"));

    public static PlayerSkin get(UUID id) {
        return id.hashCode() % 2 == 0 ? STEVE : ALEX;
    }
}
