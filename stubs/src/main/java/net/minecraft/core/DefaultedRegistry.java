// Stand-in for Minecraft's DefaultedRegistry: a registry whose lookups fall back to one default entry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> extends Registry<T> {
    Identifier getDefaultKey();
}
