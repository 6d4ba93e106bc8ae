/*
 * Registers the /mobsettings command, where the bare command and its help literal both run help,
 * and discord sends a clickable invite. Help prints one line per subcommand through entry, and
 * each line is built by CommandText.suggest so that clicking it fills the command into chat. The
 * spawns, drops and inspect lines appear only for sources with gamemaster permission. The inspect
 * chat line also needs the experimental inspect screen option turned on. Every handler returns 1
 * as its success count.
 */
package com.brideren.mobsettings;

import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /mobsettings help|discord} - a clickable Brigadier tree. */
public final class MobSettingsCommand {

    /**
     * This is the link opened by the clickable name in the discord reply.
     */
    static final String DISCORD_INVITE = "https://chat.example/invite";

    private MobSettingsCommand() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("mobsettings")
                .executes(MobSettingsCommand::help)
                .then(Commands.literal("help").executes(MobSettingsCommand::help))
                .then(Commands.literal("discord").executes(MobSettingsCommand::discord)));
    }

    /**
     * Returns true when the source holds gamemaster permission, and help uses it to hide the
     * operator lines from everyone else.
     */
    static boolean isOp(CommandSourceStack source) {
        return Commands.LEVEL_GAMEMASTERS.check(source.permissions());
    }

    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.sendSuccess(() -> Component.literal(
                "Mob Settings commands (click to fill in):").withStyle(ChatFormatting.GOLD), false);
        // A non-op therefore sees only the header and the discord line.
        if (isOp(source)) {
            entry(source, CommandText.ROOT + " spawns ", "spawns <entity> [all|<dimension>] [page]",
                    "Biomes a mob spawns in");
            entry(source, CommandText.ROOT + " spawns here", "spawns here", "What can spawn where you stand");
            entry(source, CommandText.ROOT + " drops ", "drops <entity> [dimension]",
                    "Loot table items and drop rules");
            entry(source, CommandText.ROOT + " inspect", "inspect [target]",
                    "The looked-at mob, its attributes and rules");
            entry(source, CommandText.ROOT + " inspect type ", "inspect type <entity>",
                    "A mob type's rules, spawns and drops");
            if (MSConfig.EXPERIMENTAL_INSPECT_SCREEN.get()) {
                entry(source, CommandText.ROOT + " inspect chat", "inspect chat [target]",
                        "(Experimental screen on) Print to chat instead");
            }
        }
        entry(source, CommandText.ROOT + " discord", "discord", "Join Example Studio on Discord");
        return 1;
    }

    private static void entry(CommandSourceStack source, String command, String usage,
                              String description) {
        // Each line is a two-space indent, then the clickable usage text that suggests the full
        // command, then the description in gray.
        Component line = Component.literal("  ")
                .append(CommandText.suggest(usage, command, description))
                .append(Component.literal("  " + description).withStyle(ChatFormatting.GRAY));
        // Passing false keeps the message from being echoed to other operators.
        source.sendSuccess(() -> line, false);
    }

    private static int discord(CommandContext<CommandSourceStack> context) {
        Component message = Component.literal("Questions, bugs or ideas? Join ")
                .withStyle(ChatFormatting.GOLD)
                .append(CommandText.url("Example Studio", DISCORD_INVITE))
                .append(Component.literal(" on Discord.").withStyle(ChatFormatting.GOLD));
        context.getSource().sendSuccess(() -> message, false);
        return 1;
    }
}
