// Stand-in for Minecraft's EntitySelector (with its parser): @p/@a/@r/@e/@s/@n with type, name, distance, limit and sort
// options, a player name or an entity UUID, found in the source's server.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = simple("Invalid name or UUID");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = dynamic("Unknown selector type '%s'");
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = simple("Missing selector type");
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS = simple("Expected end of options");
    public static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE = dynamic("Expected value for option '%s'");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = dynamic("Unknown option '%s'");
    public static final DynamicCommandExceptionType ERROR_INVALID_TYPE = dynamic("Invalid or unknown entity type '%s'");
    public static final DynamicCommandExceptionType ERROR_INVALID_SORT = dynamic("Invalid or unknown sort type '%s'");
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL = simple("Limit must be at least 1");
    public static final SimpleCommandExceptionType ERROR_DISTANCE_NEGATIVE = simple("Distance cannot be negative");
    public static final SimpleCommandExceptionType ERROR_RANGE_EMPTY = simple("Expected value or range of values");
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = simple("Selector not allowed");
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = simple("No entity was found");
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = simple("No player was found");
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = simple(
            "Only one entity is allowed, but the provided selector allows more than one");

    private enum Order { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private int maxResults = Integer.MAX_VALUE;
    private boolean includesEntities = true;
    private boolean currentEntity;
    private boolean usesSelector;
    private boolean aliveOnly;
    private Order order = Order.ARBITRARY;
    private @Nullable String playerName;
    private @Nullable UUID entityUUID;
    private final List<Predicate<Entity>> predicates = new ArrayList<>();
    private @Nullable Double minDistance;
    private @Nullable Double maxDistance;

    private static SimpleCommandExceptionType simple(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(format.replace("%s", String.valueOf(value))));
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean usesSelector() {
        return usesSelector;
    }

    // ===== parsing =====

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector selector = new EntitySelector();
        if (reader.canRead() && reader.peek() == '@') {
            selector.usesSelector = true;
            reader.skip();
            selector.parseSelector(reader);
        } else {
            selector.parseNameOrUUID(reader);
        }
        return selector;
    }

    private void parseNameOrUUID(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readString();
        try {
            entityUUID = UUID.fromString(text);
            includesEntities = true;
        } catch (IllegalArgumentException ex) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            includesEntities = false;
            playerName = text;
        }
        maxResults = 1;
    }

    private void parseSelector(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        }
        int start = reader.getCursor();
        char type = reader.read();
        switch (type) {
            case 'p' -> {
                maxResults = 1;
                includesEntities = false;
                order = Order.NEAREST;
                aliveOnly = true;
            }
            case 'a' -> {
                maxResults = Integer.MAX_VALUE;
                includesEntities = false;
            }
            case 'r' -> {
                maxResults = 1;
                includesEntities = false;
                order = Order.RANDOM;
            }
            case 's' -> {
                maxResults = 1;
                includesEntities = true;
                currentEntity = true;
            }
            case 'e' -> {
                maxResults = Integer.MAX_VALUE;
                includesEntities = true;
                aliveOnly = true;
            }
            case 'n' -> {
                maxResults = 1;
                includesEntities = true;
                order = Order.NEAREST;
                aliveOnly = true;
            }
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
            }
        }
        if (!includesEntities) {
            predicates.add(entity -> entity instanceof ServerPlayer);
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions(reader);
        }
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String option = reader.readString();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(start);
                throw ERROR_EXPECTED_OPTION_VALUE.createWithContext(reader, option);
            }
            reader.skip();
            reader.skipWhitespace();
            parseOption(reader, option, start);
            reader.skipWhitespace();
            if (!reader.canRead()) {
                break;
            }
            if (reader.peek() == ',') {
                reader.skip();
                continue;
            }
            if (reader.peek() != ']') {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        }
        reader.skip();
    }

    private void parseOption(StringReader reader, String option, int optionStart) throws CommandSyntaxException {
        switch (option) {
            case "type" -> {
                int start = reader.getCursor();
                boolean negated = readNegation(reader);
                Predicate<Entity> test;
                if (reader.canRead() && reader.peek() == '#') {
                    reader.skip();
                    TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, IdentifierArgument.read(reader));
                    test = entity -> BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(entity.getType()).is(tag);
                } else {
                    Identifier id = IdentifierArgument.read(reader);
                    if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                        reader.setCursor(start);
                        throw ERROR_INVALID_TYPE.createWithContext(reader, id.toString());
                    }
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
                    test = entity -> entity.getType() == type;
                }
                predicates.add(negated ? test.negate() : test);
            }
            case "name" -> {
                boolean negated = readNegation(reader);
                String name = reader.readString();
                Predicate<Entity> test = entity -> entity.getDisplayName().getString().equals(name);
                predicates.add(negated ? test.negate() : test);
            }
            case "limit" -> {
                int start = reader.getCursor();
                int limit = reader.readInt();
                if (limit < 1) {
                    reader.setCursor(start);
                    throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                }
                maxResults = limit;
            }
            case "sort" -> {
                int start = reader.getCursor();
                String sort = reader.readUnquotedString();
                order = switch (sort) {
                    case "nearest" -> Order.NEAREST;
                    case "furthest" -> Order.FURTHEST;
                    case "random" -> Order.RANDOM;
                    case "arbitrary" -> Order.ARBITRARY;
                    default -> {
                        reader.setCursor(start);
                        throw ERROR_INVALID_SORT.createWithContext(reader, sort);
                    }
                };
            }
            case "distance" -> {
                int start = reader.getCursor();
                Double min = null;
                Double max = null;
                String first = readNumber(reader);
                if (reader.canRead(2) && reader.peek() == '.' && reader.peek(1) == '.') {
                    reader.skip();
                    reader.skip();
                    String second = readNumber(reader);
                    min = first.isEmpty() ? null : number(reader, first, start);
                    max = second.isEmpty() ? null : number(reader, second, start);
                    if (min == null && max == null) {
                        reader.setCursor(start);
                        throw ERROR_RANGE_EMPTY.createWithContext(reader);
                    }
                } else {
                    if (first.isEmpty()) {
                        reader.setCursor(start);
                        throw ERROR_RANGE_EMPTY.createWithContext(reader);
                    }
                    min = max = number(reader, first, start);
                }
                if (min != null && min < 0 || max != null && max < 0) {
                    reader.setCursor(start);
                    throw ERROR_DISTANCE_NEGATIVE.createWithContext(reader);
                }
                minDistance = min;
                maxDistance = max;
            }
            default -> {
                reader.setCursor(optionStart);
                throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
            }
        }
    }

    private static boolean readNegation(StringReader reader) {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    /** Number characters, stopping before a ".." range separator. */
    private static String readNumber(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())) {
            if (reader.peek() == '.' && reader.canRead(2) && reader.peek(1) == '.') {
                break;
            }
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private static double number(StringReader reader, String text, int start) throws CommandSyntaxException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.readerInvalidDouble().createWithContext(reader, text);
        }
    }

    // ===== finding =====

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> entities = findEntities(source);
        if (entities.isEmpty()) {
            throw includesEntities ? NO_ENTITIES_FOUND.create() : NO_PLAYERS_FOUND.create();
        }
        if (entities.size() > 1) {
            throw ERROR_NOT_SINGLE_ENTITY.create();
        }
        return entities.getFirst();
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !Commands.LEVEL_GAMEMASTERS.check(source.permissions())) {
            throw ERROR_SELECTORS_NOT_ALLOWED.create();
        }
        if (playerName != null) {
            for (ServerPlayer player : allPlayers(source)) {
                if (player.getPlainTextName().equalsIgnoreCase(playerName)) {
                    return List.of(player);
                }
            }
            return List.of();
        }
        if (entityUUID != null) {
            String uuid = entityUUID.toString();
            for (ServerLevel level : source.getServer().getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    if (entity.getStringUUID().equals(uuid)) {
                        return List.of(entity);
                    }
                }
            }
            return List.of();
        }
        Vec3 origin = source.getPosition();
        Predicate<Entity> predicate = predicate(origin);
        if (currentEntity) {
            Entity entity = source.getEntity();
            return entity != null && predicate.test(entity) ? List.of(entity) : List.of();
        }
        List<Entity> found = new ArrayList<>();
        // A distance limit keeps the search to the source's own level, as the game does.
        boolean worldLimited = minDistance != null || maxDistance != null;
        if (!includesEntities) {
            for (ServerPlayer player : worldLimited ? source.getLevel().players() : allPlayers(source)) {
                if (predicate.test(player)) {
                    found.add(player);
                }
            }
        } else if (worldLimited) {
            addEntities(found, source.getLevel(), predicate);
        } else {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                addEntities(found, level, predicate);
            }
        }
        return sortAndLimit(origin, found);
    }

    private static List<ServerPlayer> allPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            players.addAll(level.players());
        }
        return players;
    }

    private static void addEntities(List<Entity> found, ServerLevel level, Predicate<Entity> predicate) {
        for (Entity entity : level.getAllEntities()) {
            if (predicate.test(entity)) {
                found.add(entity);
            }
        }
    }

    private Predicate<Entity> predicate(Vec3 origin) {
        Predicate<Entity> predicate = entity -> true;
        if (aliveOnly) {
            predicate = predicate.and(Entity::isAlive);
        }
        for (Predicate<Entity> test : predicates) {
            predicate = predicate.and(test);
        }
        if (minDistance != null || maxDistance != null) {
            Double min = minDistance;
            Double max = maxDistance;
            predicate = predicate.and(entity -> {
                double distanceSqr = entity.position().distanceToSqr(origin);
                return (min == null || distanceSqr >= min * min) && (max == null || distanceSqr <= max * max);
            });
        }
        return predicate;
    }

    private List<Entity> sortAndLimit(Vec3 origin, List<Entity> entities) {
        switch (order) {
            case NEAREST -> entities.sort(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(origin)));
            case FURTHEST -> entities.sort(Comparator.comparingDouble((Entity entity) -> entity.position().distanceToSqr(origin)).reversed());
            case RANDOM -> Collections.shuffle(entities, ThreadLocalRandom.current());
            case ARBITRARY -> {
            }
        }
        return entities.size() > maxResults ? entities.subList(0, maxResults) : entities;
    }
}
