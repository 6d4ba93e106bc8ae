// Stand-in for NeoForge's DeferredRegister: entries declared by a mod and added to their registry once it is registered on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<Identifier, Entry<T, ? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        // Refuses new entries once register(IEventBus) has run, whereas NeoForge accepts them
        // until the later RegisterEvent fires.
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after it was registered");
        }
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registryKey, id));
        if (entries.putIfAbsent(id, new Entry<>(holder, supplier)) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return holder;
    }

    /**
     * Adds every entry to its registry. The stand-in has no RegisterEvent, so this happens right away
     * rather than when the mod bus fires it.
     */
    public void register(IEventBus bus) {
        if (registered) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        Registry<T> registry = NeoForgeRegistries.byKey(registryKey);
        // Only registries listed in NeoForgeRegistries work here; NeoForge resolves any registry
        // key when its RegisterEvent fires.
        if (registry == null) {
            throw new IllegalStateException("No registry " + registryKey + " in this stand-in");
        }
        registered = true;
        for (Entry<T, ? extends T> entry : entries.values()) {
            entry.addTo(registry);
        }
    }

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Supplier<? extends I> supplier) {
        void addTo(Registry<T> registry) {
            holder.bind(Registry.register(registry, holder.getId(), supplier.get()));
        }
    }
}
