// Stand-in for Minecraft's CommandBuildContext: the registries argument types resolve ids in while commands are built.
package net.minecraft.commands;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class CommandBuildContext {
    private final HolderLookup.Provider registries;

    private CommandBuildContext(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext(registries);
    }

    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return registries.lookup(registryKey);
    }
}
