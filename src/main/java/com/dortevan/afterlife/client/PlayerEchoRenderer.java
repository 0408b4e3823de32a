package com.dortevan.afterlife.client;

import com.dortevan.afterlife.entity.PlayerEchoEntity;

import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws an echo as a player, wearing the default skin of the echoed player's profile.
 */
public class PlayerEchoRenderer extends HumanoidMobRenderer<PlayerEchoEntity, PlayerModel<PlayerEchoEntity>> {

    public PlayerEchoRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(PlayerEchoEntity echo) {
        UUID id = echo.getProfileId();
        // An echo not yet set up from a record has no profile; its own id still picks a skin.
        return DefaultPlayerSkin.get(id != null ? id : echo.getUUID()).texture();
    }
}
