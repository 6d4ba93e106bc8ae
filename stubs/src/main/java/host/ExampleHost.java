// Example host (stand-in for the game and its mod loader): loads the mod, starts the stand-in world and runs typed commands as the local operator.
package host;

import com.brideren.mobsettings.MobSettings;
import com.brideren.mobsettings.MobSettingsClient;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.PermissionSet;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * The mod is loaded once per JVM, as the game loads it once per launch (its listeners on the static
 * NeoForge.EVENT_BUS and its DeferredRegister can only be registered once); each start() is a new world
 * and integrated server in that same game, like opening another singleplayer world. Tests reuse it:
 * {@code ExampleHost host = ExampleHost.start(dir); host.run("mobsettings"); host.stop();}
 */
public final class ExampleHost {
    private static final String PLAYER_NAME = "Dev";
    private static final SimpleCommandExceptionType SUMMON_FAILED =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));
    private static final SimpleCommandExceptionType SUMMON_DUPLICATE =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity due to duplicate UUIDs"));
    private static final SimpleCommandExceptionType SUMMON_POSITION =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid position for summon"));
    private static final SimpleCommandExceptionType EXPECTED_DOUBLE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected double"));

    private static @Nullable ModContainer loaded;
    private static @Nullable ExampleHost current;

    /** The mod's container, the same for every start in this JVM. */
    public final ModContainer container = loaded;
    public final MinecraftServer server;
    public final ServerLevel overworld;
    public final ServerPlayer player;
    private final LocalPlayer localPlayer;
    public final Commands commands = new Commands();
    private final ArrayDeque<Runnable> inbox = new ArrayDeque<>();
    private boolean handling;
    private boolean stopped;

    /** World, mod (first start only), config, biome modifiers, payloads and join, commands. */
    public static synchronized ExampleHost start(Path configDir) {
        if (current != null) {
            current.stop();
        }
        MinecraftServer server = StandInWorld.createServer();
        boolean firstStart = loaded == null;
        if (firstStart) {
            loaded = new ModContainer(MobSettings.MODID, displayName(MobSettings.MODID), BusBuilder.builder().build());
            ModList.get().addContainer(loaded);
            new MobSettings(loaded.getEventBus(), loaded);
            new MobSettingsClient(loaded);
        }
        for (ModConfig config : loaded.getConfigs()) {
            config.load(configDir);
        }
        applyBiomeModifiers(server);
        if (firstStart) {
            loaded.getEventBus().post(new RegisterPayloadHandlersEvent());
        }
        current = new ExampleHost(server);
        return current;
    }

    private ExampleHost(MinecraftServer server) {
        this.server = server;
        this.overworld = server.overworld();
        // The integrated client: it knows the server's dimensions and every registered payload channel.
        ClientPacketListener connection = new ClientPacketListener(server.levelKeys(),
                command -> deliver(() -> execute(command)));
        NetworkRegistry.all().forEach(registration -> connection.addChannel(registration.type()));
        ClientLevel clientLevel = new ClientLevel(overworld.dimension(), server.registryAccess(),
                overworld.getBiomeSource(), overworld.getGroundY(), true, overworld);

        player = new ServerPlayer(StandInWorld.PLAYER, overworld, PLAYER_NAME);
        localPlayer = new LocalPlayer(StandInWorld.PLAYER, clientLevel, PLAYER_NAME, connection);
        for (Player p : List.of(player, localPlayer)) {
            // The singleplayer owner with cheats on, standing on the ground and looking along +z.
            p.setPermissions(PermissionSet.OWNER);
            p.snapTo(0.5, overworld.getGroundY(), 0.5, 0F, 0F);
        }
        localPlayer.setId(player.getId());
        player.connection = new ServerGamePacketListenerImpl(player, payload -> send(payload, false),
                connection::hasChannel);
        server.getPlayerList().placeNewPlayer(player);
        overworld.addFreshEntity(player);
        clientLevel.addFreshEntity(localPlayer);
        ClientPacketDistributor.setHandler(payload -> send(payload, true));
        Minecraft.getInstance().joinWorld(connection, clientLevel, localPlayer, server);

        CommandBuildContext context = CommandBuildContext.simple(server.registryAccess());
        registerSummon(commands.getDispatcher(), context);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), context));
    }

    /** Runs a command as the player; the chat lines it was sent meanwhile (payload replies included). */
    public List<String> run(String command) {
        int before = player.getSystemMessages().size();
        deliver(() -> execute(command));
        List<Component> all = player.getSystemMessages();
        return all.subList(before, all.size()).stream().map(Component::getString).toList();
    }

    /** The player logs out and the server stops. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        player.discard();
        ClientPacketDistributor.setHandler(null);
        Minecraft.getInstance().disconnect();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        if (current == this) {
            current = null;
        }
    }

    public static void main(String[] args) throws IOException {
        // The game ships log4j-core; here the event bus's log4j-api logs through its simple logger.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        // The mod logs through slf4j's simple logger, which Maven's -q would set to errors only.
        if (System.getProperty("org.slf4j.simpleLogger.log.com.brideren.mobsettings") == null) {
            System.setProperty("org.slf4j.simpleLogger.log.com.brideren.mobsettings", "info");
        }
        ExampleHost host = start(Path.of("config"));
        host.player.setChatListener(line -> System.out.println(line.getString()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                host.run(line.strip());
            }
        }
        host.stop();
    }

    private void execute(String command) {
        commands.performPrefixedCommand(new CommandSourceStack(server, player.level(), player.position(),
                player.permissions(), player), command);
    }

    /**
     * A payload goes over the wire as its type id and its codec's bytes, and is handled once what is being
     * handled now is done (payloads sent meanwhile wait in line, as on a real connection).
     */
    @SuppressWarnings("unchecked")
    private void send(CustomPacketPayload payload, boolean toServer) {
        PayloadRegistration<?> sent = NetworkRegistry.get(payload);
        if (sent == null || sent.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        ByteBufCodecs.STRING_UTF8.encode(buf, payload.type().id().toString());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) sent.codec()).encode(buf, payload);

        PayloadRegistration<?> received = NetworkRegistry.get(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
        CustomPacketPayload decoded = received.codec().decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException("Payload " + received.type().id() + " was larger than expected, "
                    + buf.readableBytes() + " bytes left");
        }
        Player receiver = toServer ? player : localPlayer;
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public void reply(CustomPacketPayload reply) {
                send(reply, !toServer);
            }
        };
        deliver(() -> received.handle(decoded, context));
    }

    private void deliver(Runnable task) {
        inbox.add(task);
        if (handling) {
            return;
        }
        handling = true;
        try {
            for (Runnable next = inbox.poll(); next != null; next = inbox.poll()) {
                next.run();
            }
        } finally {
            handling = false;
            inbox.clear();
        }
    }

    /** The mod's display name from its META-INF/neoforge.mods.toml, as the loader reads it. */
    private static String displayName(String modId) {
        try (InputStream in = ExampleHost.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (in != null) {
                for (Config mod : new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .<List<Config>>get("mods")) {
                    if (modId.equals(mod.get("modId"))) {
                        return mod.get("displayName");
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new IllegalStateException("No mod " + modId + " in META-INF/neoforge.mods.toml");
    }

    /** NeoForge at server start: every biome modifier decoded, then applied to every biome, phase by phase. */
    private static void applyBiomeModifiers(MinecraftServer server) {
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
        List<BiomeModifier> modifiers = new ArrayList<>();
        StandInWorld.dataFiles("neoforge/biome_modifier").forEach((id, json) -> {
            Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
            MapCodec<? extends BiomeModifier> codec = NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.getOptional(type)
                    .orElseThrow(() -> new IllegalStateException("Unknown biome modifier type " + type + " in " + id));
            modifiers.add(codec.decode(ops, json).getOrThrow());
        });
        server.registryAccess().lookupOrThrow(Registries.BIOME).listElements().forEach(holder -> {
            Biome biome = holder.value();
            ModifiableBiomeInfo info = new ModifiableBiomeInfo(new ModifiableBiomeInfo.BiomeInfo(biome
                    .getEnvironmentAttributes().applyModifier(EnvironmentAttributes.NATURAL_MOB_SPAWNS,
                            EnvironmentAttributes.NATURAL_MOB_SPAWNS.defaultValue())));
            info.applyBiomeModifiers(holder, modifiers, server.registryAccess());
            biome.setModifiedEnvironmentAttributes(EnvironmentAttributeMap.builder()
                    .putAll(biome.getEnvironmentAttributes())
                    .set(EnvironmentAttributes.NATURAL_MOB_SPAWNS, info.get().mobSpawnSettings()).build());
        });
    }

    /** summon <entity> [<x> <y> <z>]: the one vanilla command the host adds (operators only). */
    private static void registerSummon(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // Unlike the game's summon, which also takes an optional NBT compound after the position,
        // this tree ends at x y z. An entity can therefore only be summoned with its type's
        // defaults.
        dispatcher.register(Commands.literal("summon")
                .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                .then(Commands.argument("entity", ResourceArgument.resource(context, Registries.ENTITY_TYPE))
                        .executes(c -> summon(c, null))
                        .then(Commands.argument("x", coordinate(true)).then(Commands.argument("y", coordinate(false))
                                .then(Commands.argument("z", coordinate(true)).executes(c -> summon(c, new Vec3(
                                        c.getArgument("x", Double.class), c.getArgument("y", Double.class),
                                        c.getArgument("z", Double.class)))))))));
    }

    /**
     * Creates the type through its factory at the position (without one, 3 blocks in front of the source, on
     * the ground), finalizes a mob as a COMMAND spawn and adds it to the level, as the game's summon does.
     */
    private static int summon(CommandContext<CommandSourceStack> c, @Nullable Vec3 at) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        ServerLevel level = source.getLevel();
        // Without a position, the game's summon spawns at the source's own position. Here the
        // entity appears three blocks ahead along the horizontal look direction, at ground height.
        // For example, a player at x 0.5, z 0.5 looking along +z gives x 0.5, z 3.5.
        if (at == null) {
            Vec3 look = source.getEntity() != null ? source.getEntity().getViewVector(1F) : new Vec3(0, 0, 1);
            double length = Math.max(Math.hypot(look.x, look.z), 1.0E-6);
            at = new Vec3(source.getPosition().x + look.x / length * 3, level.getGroundY(),
                    source.getPosition().z + look.z / length * 3);
        }
        if (!level.isInWorldBounds(BlockPos.containing(at.x, at.y, at.z))) {
            throw SUMMON_POSITION.create();
        }
        Entity entity = ResourceArgument.getResource(c, "entity", Registries.ENTITY_TYPE).value()
                .create(level, EntitySpawnReason.COMMAND);
        if (entity == null) {
            throw SUMMON_FAILED.create();
        }
        entity.snapTo(at.x, at.y, at.z, 0F, 0F);
        if (entity instanceof Mob mob) {
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(entity.blockPosition()),
                    EntitySpawnReason.COMMAND, null);
        }
        if (!level.addFreshEntity(entity)) {
            throw SUMMON_DUPLICATE.create();
        }
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }

    /** A coordinate as a number; as in the game, a whole x or z (centred) stands at the middle of its block. */
    private static ArgumentType<Double> coordinate(boolean centred) {
        return reader -> {
            int start = reader.getCursor();
            // Only plain number characters are read, so relative (~) and local (^) coordinates
            // fail here with Expected double, although the game's position arguments accept them.
            // For example, "~" consumes nothing, the empty string fails to parse, and the cursor
            // goes back to where it started.
            while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())) {
                reader.skip();
            }
            String number = reader.getString().substring(start, reader.getCursor());
            try {
                return Double.parseDouble(number) + (centred && !number.contains(".") ? 0.5 : 0);
            } catch (NumberFormatException e) {
                reader.setCursor(start);
                throw EXPECTED_DOUBLE.createWithContext(reader);
            }
        };
    }
}
