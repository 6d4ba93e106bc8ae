// Stand-in for Minecraft's WeightedList: weighted entries (spawn lists); the Builder edits them.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stores weighted entries and nothing more: unlike Minecraft's WeightedList, it keeps no total
 * weight and cannot pick a random entry.
 */
public final class WeightedList<E> {
    private final List<Weighted<E>> items;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
    }

    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }

    public static <E> WeightedList<E> of(List<Weighted<E>> items) {
        return new WeightedList<>(items);
    }

    public static <E> Builder<E> builder() {
        return new Builder<>();
    }

    public List<Weighted<E>> unwrap() {
        return items;
    }

    @Override
    public String toString() {
        return items.toString();
    }

    public static final class Builder<E> {
        private final List<Weighted<E>> items = new ArrayList<>();

        public Builder<E> add(E value, int weight) {
            items.add(new Weighted<>(value, weight));
            return this;
        }

        /** The entries added so far, read-only. */
        public List<Weighted<E>> getList() {
            return Collections.unmodifiableList(items);
        }

        public boolean removeIf(Predicate<Weighted<E>> filter) {
            return items.removeIf(filter);
        }

        public WeightedList<E> build() {
            return new WeightedList<>(items);
        }
    }
}
