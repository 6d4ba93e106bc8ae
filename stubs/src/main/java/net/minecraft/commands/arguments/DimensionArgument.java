// Stand-in for Minecraft's DimensionArgument: a dimension id, resolved to the server's level when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

/**
 * No listSuggestions override exists here, so brigadier's default offers no suggestions.
 * Minecraft's version suggests the ids of the server's levels.
 */
public class DimensionArgument implements ArgumentType<Identifier> {
    private static final DynamicCommandExceptionType ERROR_INVALID_VALUE = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Unknown dimension '" + id + "'"));

    public static DimensionArgument dimension() {
        return new DimensionArgument();
    }

    public static ServerLevel getDimension(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Identifier id = context.getArgument(name, Identifier.class);
        for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
            if (level.dimension().identifier().equals(id)) {
                return level;
            }
        }
        throw ERROR_INVALID_VALUE.create(id);
    }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        return IdentifierArgument.read(reader);
    }
}
