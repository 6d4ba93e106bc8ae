// Stand-in for Minecraft's ResourceArgument: an id resolved to a registry entry of one registry.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * No listSuggestions override exists here, so brigadier's default offers no suggestions.
 * Minecraft's version suggests the element ids of the chosen registry.
 */
public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    public static final Dynamic2CommandExceptionType ERROR_UNKNOWN_RESOURCE = new Dynamic2CommandExceptionType(
            (id, registry) -> new LiteralMessage("Can't find element '" + id + "' of type '" + registry + "'"));
    public static final DynamicCommandExceptionType ERROR_INVALID_RESOURCE_TYPE = new DynamicCommandExceptionType(
            key -> new LiteralMessage("Element " + key + " is of the wrong type"));

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final Registry<T> registry;

    public ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.registry = context.<T>lookup(registryKey)
                .orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey.identifier()));
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> getResource(CommandContext<CommandSourceStack> context, String name,
                                                      ResourceKey<? extends Registry<T>> registryKey) throws CommandSyntaxException {
        Holder.Reference<T> holder = context.getArgument(name, Holder.Reference.class);
        ResourceKey<?> key = holder.key();
        if (!key.isFor(registryKey)) {
            throw ERROR_INVALID_RESOURCE_TYPE.create(key);
        }
        return holder;
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Identifier id = IdentifierArgument.read(reader);
        ResourceKey<T> key = ResourceKey.create(registryKey, id);
        var holder = registry.get(key);
        if (holder.isEmpty()) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_RESOURCE.createWithContext(reader, id, registryKey.identifier());
        }
        return holder.get();
    }
}
