/*
 * Declares the five payload types exchanged between client and server, registers their codecs and
 * handlers under version "1" on an optional registrar, and answers lookup requests. A lookup runs
 * in a fixed order: it needs a server player, then checks game-master permission, then the
 * per-player rate limit. It then replies with cached per-entity counts, or with one entity's spawn
 * or drop rows taken from MobLookups. Client-bound payloads are passed to ClientLookups or
 * ClientView, and view edits go to MobViewCommand::handleEdit. The rate-limit windows are shared
 * static state keyed by player UUID.
 */
package com.brideren.mobsettings;

import com.brideren.mobsettings.client.ClientLookups;
import com.brideren.mobsettings.client.ClientView;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payloads for the lookup and view screens, their handlers and the per-player request rate limit.
 */
public final class MobNetwork {

    /**
     * An entity string equal to this asks for the count map over all entities instead of one
     * entity's rows.
     */
    public static final String ALL = "*";
    public static final int ACTIVE = 0;
    public static final int PENDING_RESTART = 1;
    public static final int REMOVED_PENDING_RESTART = 2;
    public static final int INVALID = 3;

    private static final String VERSION = "1";
    /**
     * Each value is a two-slot window: slot 0 is the start time of the current window in
     * milliseconds, slot 1 is the number of requests counted in it.
     */
    private static final Map<UUID, long[]> PACKET_WINDOWS = new ConcurrentHashMap<>();
    private static final int PACKETS_PER_SECOND = 10;

    private MobNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Optional registration lets the connection go ahead even when the other side lacks these
        // payload channels.
        PayloadRegistrar registrar = event.registrar(VERSION).optional();
        registrar.playToServer(Request.TYPE, Request.CODEC, MobNetwork::handleRequest);
        registrar.playToClient(Result.TYPE, Result.CODEC,
                (result, context) -> ClientLookups.receive(result));
        registrar.playToClient(ViewData.TYPE, ViewData.CODEC,
                (data, context) -> ClientView.receive(data));
        registrar.playToServer(ViewEdit.TYPE, ViewEdit.CODEC, MobViewCommand::handleEdit);
        registrar.playToClient(ViewEditResult.TYPE, ViewEditResult.CODEC,
                (result, context) -> ClientView.receive(result));
    }

    /**
     * Fixed one-second window. The window restarts once at least 1000 ms have passed since its
     * start, and the counter is incremented before the comparison. For example, ten requests
     * between t=0 and t=900 are allowed, an eleventh at t=950 is refused, and a request at t=1000
     * starts a new window and is allowed.
     */
    static boolean tryUse(ServerPlayer player) {
        long now = System.currentTimeMillis();
        long[] window = PACKET_WINDOWS.computeIfAbsent(player.getUUID(), id -> new long[] { now, 0L });
        if (now - window[0] >= 1000) {
            window[0] = now;
            window[1] = 0;
        }
        return ++window[1] <= PACKETS_PER_SECOND;
    }

    /**
     * Dropping the window means the player's next request starts counting from zero.
     */
    static void forget(Player player) {
        PACKET_WINDOWS.remove(player.getUUID());
    }

    static void clearCooldowns() {
        PACKET_WINDOWS.clear();
    }

    /**
     * Answers a lookup request: permission check, rate limit, then counts, spawns or drops.
     */
    private static void handleRequest(Request request, IPayloadContext context) {
        // Payloads that do not come from a server player are ignored without a reply.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // Permission is checked before the rate limit, so a refused request still gets a
        // NO_PERMISSION reply and does not use up the player's budget.
        if (!Commands.LEVEL_GAMEMASTERS.check(player.permissions())) {
            context.reply(new Result(request.spawns(), request.entity(),
                    Status.NO_PERMISSION.ordinal(), List.of(), List.of(), Map.of()));
            return;
        }
        // Requests over the limit are dropped with no reply at all.
        if (!tryUse(player)) {
            return;
        }
        // Counts come from the cached maps, so they reflect the state when the cache was first
        // filled, until clearCache runs. They are re-keyed by entity id string for the wire.
        if (request.entity().equals(ALL)) {
            Map<String, Integer> counts = new HashMap<>();
            (request.spawns() ? MobLookups.cachedSpawnCounts(player.level().getServer())
                    : MobLookups.cachedDropCounts(player.level().getServer()))
                    .forEach((type, count) -> counts.put(
                            BuiltInRegistries.ENTITY_TYPE.getKey(type).toString(), count));
            context.reply(new Result(request.spawns(), ALL, Status.OK.ordinal(), List.of(), List.of(), counts));
            return;
        }
        // A malformed id and a well-formed but unregistered id both produce UNKNOWN_ENTITY,
        // echoing the string the client sent.
        Identifier id = Identifier.tryParse(request.entity());
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (type == null) {
            context.reply(new Result(request.spawns(), request.entity(),
                    Status.UNKNOWN_ENTITY.ordinal(), List.of(), List.of(), Map.of()));
            return;
        }
        if (request.spawns()) {
            // Each Spawn is flattened to strings plus its weight and the inclusive minimum and
            // maximum group size from its spawner data.
            List<SpawnEntry> spawns = MobLookups.spawns(player.level().getServer(), type).stream()
                    .map(s -> new SpawnEntry(s.dimension().toString(), s.biomeId(), s.weight(),
                            s.data().count().minInclusive(), s.data().count().maxInclusive()))
                    .toList();
            context.reply(new Result(true, request.entity(), Status.OK.ordinal(), List.of(), spawns, Map.of()));
        } else {
            List<String> drops = MobLookups.drops(player.level().getServer(), type).stream()
                    .map(Identifier::toString)
                    .toList();
            context.reply(new Result(false, request.entity(), Status.OK.ordinal(), drops, List.of(), Map.of()));
        }
    }

    /**
     * What the server did with a lookup request.
     */
    public enum Status {
        OK,
        NO_PERMISSION,
        UNKNOWN_ENTITY
    }

    /**
     * A client's lookup request for one entity, or for all of them.
     */
    public record Request(boolean spawns, String entity) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mobsettings", "lookup_request"));
        /**
         * Fields are written and read in the listed order: flag first, then entity string.
         */
        public static final StreamCodec<ByteBuf, Request> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Request::spawns,
                ByteBufCodecs.STRING_UTF8, Request::entity,
                Request::new);

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    /**
     * One spawn opportunity.
     */
    public record SpawnEntry(String dimension, String biome, int weight, int min, int max) {
        /**
         * Encodes the five fields in declaration order; both ends must use the same order.
         */
        static final StreamCodec<ByteBuf, SpawnEntry> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SpawnEntry::dimension,
                ByteBufCodecs.STRING_UTF8, SpawnEntry::biome,
                ByteBufCodecs.VAR_INT, SpawnEntry::weight,
                ByteBufCodecs.VAR_INT, SpawnEntry::min,
                ByteBufCodecs.VAR_INT, SpawnEntry::max,
                SpawnEntry::new);
    }

    /**
     * The answer to a lookup request.
     */
    public record Result(boolean spawns, String entity, int status, List<String> drops, List<SpawnEntry> spawnList,
                         Map<String, Integer> counts) implements CustomPacketPayload {
        public static final Type<Result> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mobsettings", "lookup_result"));
        /**
         * The drops list, spawn list and count map are each length-prefixed by the list and map
         * codecs. Counts decode into a HashMap.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Result> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, Result::spawns,
                ByteBufCodecs.STRING_UTF8, Result::entity,
                ByteBufCodecs.VAR_INT, Result::status,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Result::drops,
                SpawnEntry.CODEC.apply(ByteBufCodecs.list()), Result::spawnList,
                ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT), Result::counts,
                Result::new);

        /**
         * Clamping keeps a bad status from throwing on the client. For example, 7 maps to
         * UNKNOWN_ENTITY (the last constant) and -1 maps to OK.
         */
        public Status statusValue() {
            return Status.values()[Math.clamp(status, 0, Status.values().length - 1)];
        }

        @Override
        public Type<Result> type() {
            return TYPE;
        }
    }

    /**
     * One variant of the viewed entity.
     */
    public record ViewVariant(String label, String line, int index, CompoundTag nbt) {
        /**
         * The NBT travels as a full compound tag alongside label, line and index.
         */
        static final StreamCodec<ByteBuf, ViewVariant> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ViewVariant::label,
                ByteBufCodecs.STRING_UTF8, ViewVariant::line,
                ByteBufCodecs.VAR_INT, ViewVariant::index,
                ByteBufCodecs.COMPOUND_TAG, ViewVariant::nbt,
                ViewVariant::new);
    }

    /**
     * One weighted spawn opportunity.
     */
    public record SpawnRow(String dimension, String biome, int weight, int min, int max, String tags) {
        /**
         * Like SpawnEntry, with an extra tags string as its last field.
         */
        static final StreamCodec<ByteBuf, SpawnRow> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SpawnRow::dimension,
                ByteBufCodecs.STRING_UTF8, SpawnRow::biome,
                ByteBufCodecs.VAR_INT, SpawnRow::weight,
                ByteBufCodecs.VAR_INT, SpawnRow::min,
                ByteBufCodecs.VAR_INT, SpawnRow::max,
                ByteBufCodecs.STRING_UTF8, SpawnRow::tags,
                SpawnRow::new);
    }

    /**
     * One drop row.
     */
    public record DropRow(String item, int removedPercent, boolean extra, String detail) {
        /**
         * Item string, removed percentage, extra flag and detail, in that order.
         */
        static final StreamCodec<ByteBuf, DropRow> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, DropRow::item,
                ByteBufCodecs.VAR_INT, DropRow::removedPercent,
                ByteBufCodecs.BOOL, DropRow::extra,
                ByteBufCodecs.STRING_UTF8, DropRow::detail,
                DropRow::new);
    }

    /**
     * One config rule and its state.
     */
    public record RuleRow(String list, int index, String line, int state) {
        /**
         * The state integer is written as a VAR_INT after list, index and line.
         */
        static final StreamCodec<ByteBuf, RuleRow> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RuleRow::list,
                ByteBufCodecs.VAR_INT, RuleRow::index,
                ByteBufCodecs.STRING_UTF8, RuleRow::line,
                ByteBufCodecs.VAR_INT, RuleRow::state,
                RuleRow::new);
    }

    /**
     * The view body: overview, spawns, drops and rules.
     */
    public record ViewInfo(List<Component> overview, List<SpawnRow> spawns, List<DropRow> drops, List<RuleRow> rules) {
        /**
         * Component serialization needs a registry-aware buffer, which is why this codec, and the
         * ViewData codec that embeds it, take RegistryFriendlyByteBuf instead of ByteBuf.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, ViewInfo> CODEC = StreamCodec.composite(
                ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), ViewInfo::overview,
                SpawnRow.CODEC.apply(ByteBufCodecs.list()), ViewInfo::spawns,
                DropRow.CODEC.apply(ByteBufCodecs.list()), ViewInfo::drops,
                RuleRow.CODEC.apply(ByteBufCodecs.list()), ViewInfo::rules,
                ViewInfo::new);
    }

    /**
     * The view of an entity, live or not.
     */
    public record ViewData(boolean live, String entity, int networkId, String dimension,
                           List<ViewVariant> variants, ViewInfo info) implements CustomPacketPayload {
        public static final Type<ViewData> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mobsettings", "view_data"));
        /**
         * The nested ViewInfo is written last, after the variant list.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ViewData> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ViewData::live,
                ByteBufCodecs.STRING_UTF8, ViewData::entity,
                ByteBufCodecs.VAR_INT, ViewData::networkId,
                ByteBufCodecs.STRING_UTF8, ViewData::dimension,
                ViewVariant.CODEC.apply(ByteBufCodecs.list()), ViewData::variants,
                ViewInfo.CODEC, ViewData::info,
                ViewData::new);

        @Override
        public Type<ViewData> type() {
            return TYPE;
        }
    }

    /**
     * A requested view edit.
     */
    public record ViewEdit(boolean apply, int index, String expected, String line, int networkId,
                           Map<String, CompoundTag> equipment) implements CustomPacketPayload {
        public static final Type<ViewEdit> TYPE = new Type<>(Identifier.fromNamespaceAndPath("mobsettings", "view_edit"));
        /**
         * The equipment map is keyed by string and decodes into a HashMap of compound tags; the
         * remaining fields precede it in the listed order.
         */
        public static final StreamCodec<ByteBuf, ViewEdit> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ViewEdit::apply,
                ByteBufCodecs.VAR_INT, ViewEdit::index,
                ByteBufCodecs.STRING_UTF8, ViewEdit::expected,
                ByteBufCodecs.STRING_UTF8, ViewEdit::line,
                ByteBufCodecs.VAR_INT, ViewEdit::networkId,
                ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.COMPOUND_TAG), ViewEdit::equipment,
                ViewEdit::new);

        @Override
        public Type<ViewEdit> type() {
            return TYPE;
        }
    }

    /**
     * The result of a requested view edit.
     */
    public record ViewEditResult(boolean apply, boolean ok, String message, int index, String line)
            implements CustomPacketPayload {
        public static final Type<ViewEditResult> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("mobsettings", "view_edit_result"));
        /**
         * Two flags, then message, index and line, in the order the record declares them.
         */
        public static final StreamCodec<ByteBuf, ViewEditResult> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ViewEditResult::apply,
                ByteBufCodecs.BOOL, ViewEditResult::ok,
                ByteBufCodecs.STRING_UTF8, ViewEditResult::message,
                ByteBufCodecs.VAR_INT, ViewEditResult::index,
                ByteBufCodecs.STRING_UTF8, ViewEditResult::line,
                ViewEditResult::new);

        @Override
        public Type<ViewEditResult> type() {
            return TYPE;
        }
    }
}
