// Stand-in for Minecraft's MappedRegistry: the plain registry implementation, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = Map.of();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers the value; an id can only be registered once. */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        // Minecraft's registry also refuses writes once it is frozen after bootstrap; this stub
        // has no frozen state, so registering succeeds whenever the key and the value are both
        // new.
        if (byId.containsKey(key.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        byId.put(key.identifier(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return isOwnKey(key) ? get(key.identifier()) : Optional.empty();
    }

    private boolean isOwnKey(ResourceKey<T> key) {
        return key.registry().equals(this.key.identifier());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public Stream<TagKey<T>> listTagIds() {
        return tags.keySet().stream();
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> holder : byId.values()) {
            byHolder.put(holder, new LinkedHashSet<>());
        }
        tags.forEach((tag, members) -> {
            bound.put(tag, List.copyOf(members));
            for (Holder<T> member : members) {
                if (member instanceof Holder.Reference<T> reference && byHolder.containsKey(reference)) {
                    byHolder.get(reference).add(tag);
                } else {
                    throw new IllegalStateException("Can't bind " + member + " to " + tag + ": not registered in " + key);
                }
            }
        });
        byHolder.forEach(Holder.Reference::bindTags);
        this.tags = bound;
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
