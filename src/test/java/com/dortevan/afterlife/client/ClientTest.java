package com.dortevan.afterlife.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dortevan.afterlife.GameRun;
import com.dortevan.afterlife.data.EchoRecord;
import com.dortevan.afterlife.entity.ModEntities;
import com.dortevan.afterlife.entity.PlayerEchoEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 22: the client's tint of souls and the echo's renderer, on a client boot. */
class ClientTest {
    @TempDir
    Path world;
    GameRun game;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.bootClient(world);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /** Draws the entity as the game would and returns the colour of each vertex that arrives. */
    private static List<List<Integer>> draw(LivingEntity entity) {
        List<List<Integer>> colours = new ArrayList<>();
        MultiBufferSource buffers = type -> new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                return this;
            }

            public VertexConsumer setColor(int r, int g, int b, int a) {
                colours.add(List.of(r, g, b, a));
                return this;
            }
        };
        new LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>(null) {
            public ResourceLocation getTextureLocation(LivingEntity e) {
                return ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png");
            }
        }.render(entity, 0, 1, new PoseStack(), buffers, 0xF000F0);
        return colours;
    }

    @Test
    void soulsAreTintedOnlyInTheAfterlife() {
        // The stand-in draws four white vertices; one tinted draw, the default one cancelled.
        assertEquals(Collections.nCopies(4, List.of(140, 216, 255, 255)), draw(EntityType.ZOMBIE.create(game.afterlife())));
        List<List<Integer>> white = Collections.nCopies(4, List.of(255, 255, 255, 255));
        assertEquals(white, draw(EntityType.ZOMBIE.create(game.overworld())));
        ServerPlayer steve = game.join("Steve");
        steve.teleportTo(game.afterlife(), 0, 0, 0, 0, 0);
        assertEquals(white, draw(steve));
    }

    @Test
    void echoesWearTheDefaultSkinOfTheirProfile() {
        PlayerEchoRenderer renderer = (PlayerEchoRenderer) EntityRenderers.PROVIDERS.get(ModEntities.PLAYER_ECHO.get())
                .create(new EntityRendererProvider.Context());
        PlayerEchoEntity echo = ModEntities.PLAYER_ECHO.get().create(game.afterlife());
        // Ids of either parity, so the two default skins differ.
        echo.setUUID(new UUID(0, 2));
        assertEquals(DefaultPlayerSkin.get(echo.getUUID()).texture(), renderer.getTextureLocation(echo));
        EchoRecord record = new EchoRecord();
        record.uuid = new UUID(0, 1);
        echo.setup(record, Set.of());
        assertEquals(DefaultPlayerSkin.get(record.uuid).texture(), renderer.getTextureLocation(echo));
    }
}
