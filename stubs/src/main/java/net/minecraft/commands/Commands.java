// Stand-in for Minecraft's Commands: the server's command dispatcher, the node builders and the permission levels.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final PermissionCheck LEVEL_GAMEMASTERS = new PermissionCheck(2);

    /**
     * The dispatcher starts out empty in this stub. Minecraft's Commands constructor registers all
     * of the built-in commands on it.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a typed command (a leading "/" is dropped); errors go to the source as red lines, as the game shows them. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException ex) {
            source.sendFailure(Component.literal(ex.getRawMessage().getString()));
            if (ex.getInput() != null && ex.getCursor() >= 0) {
                int cursor = Math.min(ex.getInput().length(), ex.getCursor());
                MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY);
                if (cursor > CommandSyntaxException.CONTEXT_AMOUNT) {
                    context.append(Component.literal("..."));
                }
                context.append(Component.literal(ex.getInput().substring(Math.max(0, cursor - CommandSyntaxException.CONTEXT_AMOUNT), cursor)));
                if (cursor < ex.getInput().length()) {
                    context.append(Component.literal(ex.getInput().substring(cursor)).withStyle(ChatFormatting.RED));
                }
                // In this stub, the rest of the input and the marker are plain red literals.
                // Minecraft also underlines the rest and shows the marker as an italic red
                // translatable text.
                context.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED));
                source.sendFailure(context);
            }
        } catch (Exception ex) {
            LOGGER.error("Command exception: /{}", command, ex);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
