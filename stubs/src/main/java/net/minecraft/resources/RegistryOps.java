// Stand-in for Minecraft's RegistryOps: a DynamicOps made for a world's registries (the stand-in codecs need no look-ups).
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> extends DelegatingOps<T> {
    private RegistryOps(DynamicOps<T> delegate) {
        super(delegate);
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate);
    }

    @Override
    public String toString() {
        return "RegistryOps[" + delegate + "]";
    }
}
