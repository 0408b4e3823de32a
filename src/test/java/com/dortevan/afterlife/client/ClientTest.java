/*
 * Boots a client-side game for each test and checks the render path. Living entities drawn in the
 * afterlife get tinted vertex colours, while those elsewhere, and players, do not. The echo
 * renderer picks a default skin from the echo's profile id, or from its own uuid when it has none.
 * The draw helper runs a real LivingEntityRenderer into a recording buffer, so each vertex can be
 * compared value by value.
 */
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

/** The client's tint of souls and the echo's renderer, on a client boot. */
class ClientTest {
    @TempDir
    Path world;
    /**
     * A fresh game is booted before each test and stopped after it, so no world state carries over
     * between tests.
     */
    GameRun game;

    @BeforeEach
    void boot() throws Exception {
        game = GameRun.bootClient(world);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * Draws the entity as the game would and returns what each vertex that arrives is given: its
     * colour, uv, overlay, light and normal, in that order.
     */
    private static List<List<Number>> draw(LivingEntity entity) {
        List<List<Number>> vertices = new ArrayList<>();
        // The recorder stores one list per vertex: addVertex opens a new entry, and each later
        // setter appends its values to the newest entry. A setter called before any addVertex
        // would fail on index -1.
        MultiBufferSource buffers = type -> new VertexConsumer() {
            private VertexConsumer put(Number... values) {
                // Values are appended in call order, giving 13 per vertex: colour 4, uv 2, overlay
                // 2, light 2, normal 3.
                vertices.get(vertices.size() - 1).addAll(List.of(values));
                return this;
            }

            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new ArrayList<>());
                return this;
            }

            public VertexConsumer setColor(int r, int g, int b, int a) {
                return put(r, g, b, a);
            }

            public VertexConsumer setUv(float u, float v) {
                return put(u, v);
            }

            public VertexConsumer setUv1(int u, int v) {
                return put(u, v);
            }

            public VertexConsumer setUv2(int u, int v) {
                return put(u, v);
            }

            public VertexConsumer setNormal(float x, float y, float z) {
                return put(x, y, z);
            }
        };
        // This is an anonymous renderer with a null context and a fixed texture; only
        // getTextureLocation is supplied.
        new LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>(null) {
            public ResourceLocation getTextureLocation(LivingEntity e) {
                return ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png");
            }
        }.render(entity, 0, 1, new PoseStack(), buffers, 0xA00050);
        return vertices;
    }

    @Test
    void soulsAreTintedOnlyInTheAfterlife() {
        // The stand-in draws four white vertices; one tinted draw, the default one cancelled, and
        // only the colour changes: uv, overlay, light and normal reach the buffer as they are.
        List<List<Number>> white = draw(EntityType.ZOMBIE.create(game.overworld()));
        // The overworld draw gives four vertices, each starting with full white.
        assertEquals(4, white.size());
        List<List<Number>> tinted = new ArrayList<>();
        for (List<Number> vertex : white) {
            assertEquals(List.of(255, 255, 255, 255), vertex.subList(0, 4));
            // The expected tinted vertex keeps the same values after the colour, which becomes
            // (140, 216, 255, 255).
            tinted.add(new ArrayList<>(List.of(140, 216, 255, 255)));
            // Indices 4 to 12 are the uv, overlay, light and normal values, copied unchanged.
            tinted.get(tinted.size() - 1).addAll(vertex.subList(4, 13));
        }
        // Exact equality shows the colour is the only change, and the count of four shows the
        // untinted draw was not emitted as well.
        assertEquals(tinted, draw(EntityType.ZOMBIE.create(game.afterlife())));
        ServerPlayer steve = game.join("Steve");
        steve.teleportTo(game.afterlife(), 0, 0, 0, 0, 0);
        // A player standing in the afterlife is drawn white, so the tint skips players.
        assertEquals(white, draw(steve));
    }

    @Test
    void echoesWearTheDefaultSkinOfTheirProfile() {
        PlayerEchoRenderer renderer = (PlayerEchoRenderer) EntityRenderers.PROVIDERS.get(ModEntities.PLAYER_ECHO.get())
                .create(new EntityRendererProvider.Context());
        PlayerEchoEntity echo = ModEntities.PLAYER_ECHO.get().create(game.afterlife());
        // Ids of either parity, so the two default skins differ.
        echo.setUUID(new UUID(0, 2));
        // Before setup the echo has no profile id, so the renderer falls back to the entity's own
        // uuid.
        assertEquals(DefaultPlayerSkin.get(echo.getUUID()).texture(), renderer.getTextureLocation(echo));
        EchoRecord record = new EchoRecord();
        record.uuid = new UUID(0, 1);
        // setup stores the record's uuid as the profile id, which from then on wins over the
        // entity uuid.
        echo.setup(record, Set.of());
        assertEquals(DefaultPlayerSkin.get(record.uuid).texture(), renderer.getTextureLocation(echo));
    }
}
