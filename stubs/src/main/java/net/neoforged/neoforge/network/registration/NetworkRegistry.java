// Stand-in for NeoForge's NetworkRegistry: the table of registered payloads that the host's loopback encodes, decodes and dispatches with.
package net.neoforged.neoforge.network.registration;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class NetworkRegistry {
    /**
     * One table serves both directions, keyed by id alone, unlike NeoForge, which keeps
     * registrations per connection protocol.
     */
    private static final Map<Identifier, PayloadRegistration<?>> PAYLOADS = new LinkedHashMap<>();

    static void register(PayloadRegistration<?> registration) {
        Identifier id = registration.type().id();
        if (PAYLOADS.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
    }

    public static @Nullable PayloadRegistration<?> get(Identifier id) {
        return PAYLOADS.get(id);
    }

    public static @Nullable PayloadRegistration<?> get(CustomPacketPayload payload) {
        return PAYLOADS.get(payload.type().id());
    }

    public static Collection<PayloadRegistration<?>> all() {
        return Collections.unmodifiableCollection(PAYLOADS.values());
    }
}
