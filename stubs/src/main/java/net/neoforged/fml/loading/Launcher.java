// Stand-in for the loader and a dedicated server: boots the mod, then runs the server for one player's commands.
package net.neoforged.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    static {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static final List<Class<?>> GAME_SUBSCRIBERS = new ArrayList<>();
    public final MinecraftServer server = new MinecraftServer();
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();

    private Launcher() {
    }

    public static Launcher boot(Path world, boolean client) throws Exception {
        GAME_SUBSCRIBERS.forEach(NeoForge.EVENT_BUS::unregister);
        GAME_SUBSCRIBERS.clear();
        Launcher launcher = new Launcher();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URI toml = loader.getResource("META-INF/neoforge.mods.toml").toURI();
        if (toml.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(toml, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
            }
        }
        Path root = Path.of(toml).getParent().getParent();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (!name.endsWith(".class")) continue;
                Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && Arrays.asList(sub.value()).contains(client ? Dist.CLIENT : Dist.DEDICATED_SERVER)) subscribers.add(c);
                Mod mod = c.getAnnotation(Mod.class);
                // Only a constructor taking exactly (IEventBus, ModContainer) is used here, while
                // NeoForge also accepts other parameter lists, such as ones with Dist or none at
                // all, so a mod class without this one fails.
                if (mod != null) c.getConstructor(IEventBus.class, ModContainer.class).newInstance(launcher.modBus, new ModContainer(mod.value()));
            }
        }
        for (Class<?> c : subscribers) {
            boolean modEvents = false;
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0])) modEvents = true;
            }
            (modEvents ? launcher.modBus : NeoForge.EVENT_BUS).register(c);
            if (!modEvents) GAME_SUBSCRIBERS.add(c);
        }
        // RegisterEvent is posted only for items and entity types, unlike NeoForge, which posts it
        // once per registry, so a mod's blocks or other registry entries get no registration event
        // here.
        launcher.modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        launcher.modBus.post(new RegisterEvent(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE));
        launcher.modBus.post(new EntityAttributeCreationEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            launcher.tabs.put(tab, new ArrayList<>());
            launcher.modBus.post(new BuildCreativeModeTabContentsEvent(tab, launcher.tabs.get(tab)));
        }
        if (client) launcher.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        launcher.createLevels(root, world);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(launcher.server.getCommands().getDispatcher()));
        return launcher;
    }

    private void createLevels(Path root, Path world) throws IOException {
        Blocks.AIR.defaultBlockState(); // loading Blocks registers the vanilla blocks that the layers name
        JsonArray flat = JsonParser.parseString("[{block:'bedrock',height:1},{block:'dirt',height:2},{block:'grass_block',height:1}]").getAsJsonArray();
        // The overworld is always a flat world of one bedrock, two dirt and one grass layer, not
        // the game's generated terrain.
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, -64, 384, layers(flat), world.resolve("data")));
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.getParent().getFileName().toString().equals("dimension") || !file.toString().endsWith(".json")) continue;
                String ns = file.getParent().getParent().getFileName().toString();
                String path = file.getFileName().toString().replace(".json", "");
                JsonObject dim = read(file);
                ResourceLocation typeId = ResourceLocation.parse(dim.get("type").getAsString());
                JsonObject type = read(data.resolve(typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json"));
                // Only flat generators are read: a dimension without generator.settings.layers
                // fails here, though the game supports other generator types.
                JsonArray layers = dim.getAsJsonObject("generator").getAsJsonObject("settings").getAsJsonArray("layers");
                server.addLevel(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(ns, path)),
                        type.get("min_y").getAsInt(), type.get("height").getAsInt(), layers(layers),
                        world.resolve("dimensions/" + ns + "/" + path + "/data")));
            }
        }
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static BlockState[] layers(JsonArray layers) {
        List<BlockState> states = new ArrayList<>();
        for (JsonElement layer : layers) {
            JsonObject l = layer.getAsJsonObject();
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(l.get("block").getAsString())).defaultBlockState();
            for (int i = 0; i < l.get("height").getAsInt(); i++) states.add(state);
        }
        return states.toArray(new BlockState[0]);
    }

    public ServerPlayer login(String name, int permissionLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name), permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public int command(ServerPlayer player, String command) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    @Nullable
    public static String describe(Packet packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) return (chat.overlay() ? "[action bar] " : "") + chat.content().getString();
        if (packet instanceof ClientboundSetTitleTextPacket title) return "[title] " + title.text().getString();
        if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) return "[subtitle] " + subtitle.text().getString();
        return null;
    }

    private static int shown;

    private static void print(ServerPlayer player) {
        for (; shown < player.connection.sent.size(); shown++) {
            String text = describe(player.connection.sent.get(shown));
            if (text != null) System.out.println(text);
        }
    }

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Player";
        Launcher launcher = boot(Path.of(args.length > 2 ? args[2] : "world"), false);
        ServerPlayer player = launcher.login(name, args.length > 1 ? Integer.parseInt(args[1]) : 4);
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (IOException ignored) {
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println(name + " joined the game. Type commands without the slash; 'stop' ends the server.");
        boolean echo = System.console() == null;
        for (boolean running = true; running; ) {
            long start = System.nanoTime();
            launcher.server.tickServer();
            print(player);
            for (String line; running && (line = input.poll()) != null; ) {
                if (line.equals("stop")) running = false;
                else if (!line.isEmpty()) {
                    if (echo) System.out.println("> " + line);
                    launcher.command(player, line);
                    print(player);
                }
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        launcher.server.stopServer();
        System.out.println("Server stopped; the world is saved.");
    }
}
