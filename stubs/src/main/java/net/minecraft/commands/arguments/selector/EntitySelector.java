// Stand-in for Minecraft's EntitySelector (with its parser): @p/@a/@r/@e/@s/@n with type, name, limit and sort options,
// or a player name or entity UUID, found in the source's server.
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

public class EntitySelector {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = simple(
            "Only one entity is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = simple("Invalid name or UUID");
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = dynamic("Unknown selector type '%s'");
    private static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS = simple("Expected end of options");
    private static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE = dynamic("Expected value for option '%s'");
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = dynamic("Unknown option '%s'");
    private static final DynamicCommandExceptionType ERROR_INVALID_TYPE = dynamic("Invalid or unknown entity type '%s'");
    private static final DynamicCommandExceptionType ERROR_INVALID_SORT = dynamic("Invalid or unknown sort type '%s'");
    private static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL = simple("Limit must be at least 1");
    private static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = simple("Selector not allowed");
    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND = simple("No entity was found");
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = simple("No player was found");

    private int maxResults = 1;
    private boolean playersOnly;
    private boolean currentEntity;
    private boolean usesSelector;
    private String order = "arbitrary";
    private String playerName;
    private UUID entityUUID;
    private Predicate<Entity> predicate = entity -> true;

    private static SimpleCommandExceptionType simple(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(format.replace("%s", String.valueOf(value))));
    }

    public int getMaxResults() {
        return maxResults;
    }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector selector = new EntitySelector();
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String text = reader.readString();
            try {
                selector.entityUUID = UUID.fromString(text);
            } catch (IllegalArgumentException ex) {
                if (text.isEmpty() || text.length() > 16) {
                    reader.setCursor(start);
                    throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
                }
                selector.playerName = text;
            }
            return selector;
        }
        selector.usesSelector = true;
        reader.skip();
        char type = reader.canRead() ? reader.read() : ' ';
        switch (type) {
            case 'p' -> selector.nearestAlive(true);
            case 'a' -> {
                selector.maxResults = Integer.MAX_VALUE;
                selector.playersOnly = true;
            }
            case 'r' -> {
                selector.playersOnly = true;
                selector.order = "random";
            }
            case 's' -> selector.currentEntity = true;
            case 'e' -> {
                selector.maxResults = Integer.MAX_VALUE;
                selector.predicate = Entity::isAlive;
            }
            case 'n' -> selector.nearestAlive(false);
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            selector.parseOptions(reader);
        }
        return selector;
    }

    private void nearestAlive(boolean players) {
        playersOnly = players;
        order = "nearest";
        predicate = Entity::isAlive;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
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
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else if (reader.canRead() && reader.peek() != ']') {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        }
        reader.skip();
    }

    private void parseOption(StringReader reader, String option, int optionStart) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean negated = (option.equals("type") || option.equals("name")) && reader.canRead() && reader.peek() == '!';
        if (negated) {
            reader.skip();
        }
        Predicate<Entity> test;
        // Only type, name, limit and sort are known here. Any of them may be repeated, and any may
        // be used with @s. Minecraft also has distance, coordinate, rotation, score, tag, team,
        // gamemode, nbt, advancement and predicate options. It also rejects an option that isn't
        // applicable, such as a second limit or sort, or a limit on @s.
        switch (option) {
            case "type" -> {
                if (reader.canRead() && reader.peek() == '#') {
                    reader.skip();
                    TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, IdentifierArgument.read(reader));
                    test = entity -> BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(entity.getType()).is(tag);
                } else {
                    Identifier id = IdentifierArgument.read(reader);
                    if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                        reader.setCursor(start);
                        throw ERROR_INVALID_TYPE.createWithContext(reader, id);
                    }
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
                    test = entity -> entity.getType() == type;
                }
            }
            case "name" -> {
                String name = reader.readString();
                test = entity -> entity.getDisplayName().getString().equals(name);
            }
            case "limit" -> {
                maxResults = reader.readInt();
                if (maxResults < 1) {
                    reader.setCursor(start);
                    throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                }
                return;
            }
            case "sort" -> {
                order = reader.readUnquotedString();
                if (!List.of("nearest", "furthest", "random", "arbitrary").contains(order)) {
                    reader.setCursor(start);
                    throw ERROR_INVALID_SORT.createWithContext(reader, order);
                }
                return;
            }
            default -> {
                reader.setCursor(optionStart);
                throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
            }
        }
        predicate = predicate.and(negated ? test.negate() : test);
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> entities = findEntities(source);
        if (entities.isEmpty()) {
            throw playersOnly || playerName != null ? NO_PLAYERS_FOUND.create() : NO_ENTITIES_FOUND.create();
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
        List<Entity> found = new ArrayList<>();
        if (currentEntity) {
            Entity entity = source.getEntity();
            return entity != null && predicate.test(entity) ? List.of(entity) : List.of();
        }
        // Sorting by distance only compares entities of the source's own level.
        boolean byDistance = order.equals("nearest") || order.equals("furthest");
        for (ServerLevel level : byDistance ? List.of(source.getLevel()) : source.getServer().getAllLevels()) {
            for (Entity entity : playersOnly || playerName != null ? level.players() : level.getAllEntities()) {
                if (playerName != null ? ((ServerPlayer) entity).getPlainTextName().equalsIgnoreCase(playerName)
                        : entityUUID != null ? entity.getStringUUID().equals(entityUUID.toString()) : predicate.test(entity)) {
                    found.add(entity);
                }
            }
        }
        Vec3 origin = source.getPosition();
        Comparator<Entity> nearest = Comparator.comparingDouble(entity -> entity.position().distanceToSqr(origin));
        switch (order) {
            case "nearest" -> found.sort(nearest);
            case "furthest" -> found.sort(nearest.reversed());
            case "random" -> Collections.shuffle(found, ThreadLocalRandom.current());
            default -> {
            }
        }
        return found.size() > maxResults ? found.subList(0, maxResults) : found;
    }
}
