/*
 * Sets the mod up when it loads by registering a local config and attaching each listener to
 * either the mod bus or the game bus. Shared derived state is reset here. The MobLookups cache is
 * cleared on config reload, on a full datapack sync and on server stop. Network cooldowns are also
 * cleared on server stop, and per-player network state is dropped on logout. Priorities set the
 * order of the spawn path: the finalize-spawn listeners at normal priority (light limits and
 * MobSpawns) run before the LOW ones, so MobSpawnData sees a spawn that is already cancelled and
 * skips it.
 */
package com.brideren.mobsettings;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Mob Settings entry point: registers the config and wires every rule listener onto the
 * events.
 */
@Mod(MobSettings.MODID)
public final class MobSettings {

    public static final String MODID = "mobsettings";

    public MobSettings(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.LOCAL, MSConfig.SPEC, "mobsettings-common.toml");

        // Lifecycle: upgrade the config on load and on reload, and drop the derived caches.
        modBus.addListener(ModConfigEvent.Loading.class, MSConfig::upgrade);
        // Upgrade runs on the first load and again on each reload, so the config is brought up to
        // date either way.
        modBus.addListener(ModConfigEvent.Reloading.class, MSConfig::upgrade);
        modBus.addListener(ModConfigEvent.Reloading.class, e -> MobLookups.clearCache());
        NeoForge.EVENT_BUS.addListener(OnDatapackSyncEvent.class, e -> {
            if (e.getPlayer() == null) {
                MobLookups.clearCache(); // sync to all players, not a single join
            }
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, e -> {
            MobLookups.clearCache();
            MobNetwork.clearCooldowns();
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                e -> MobNetwork.forget(e.getEntity()));

        // Gameplay rules: drops, attributes and pending spawn data.
        NeoForge.EVENT_BUS.addListener(MobDrops::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(MobAttributes::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(MobSpawnData::onEntityJoinLevel);

        // LOWEST priority makes this run after the other listeners have adjusted the experience
        // drop.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, MobExperience::onExperienceDrop);

        // reactive effects
        NeoForge.EVENT_BUS.addListener(MobDamage::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(MobDespawn::onMobDespawn);

        // spawning
        NeoForge.EVENT_BUS.addListener(MobSpawnLight::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(MobSpawns::onFinalizeSpawn);
        // LOW priority puts this after MobSpawnLight and MobSpawns at normal priority, so a spawn
        // they cancel is skipped before any template data is stored.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, MobSpawnData::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, MobSpawns::onPotentialSpawns);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, MobSpawns::onSpawnPlacementCheck);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, MobSpawns::onPositionCheck);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, MobSpawns::onSpawnClusterSize);

        // commands
        NeoForge.EVENT_BUS.addListener(MobSettingsCommand::register);
        NeoForge.EVENT_BUS.addListener(MobSpawnsCommand::register);
        NeoForge.EVENT_BUS.addListener(MobInspectCommand::register);

        // mod bus registrations
        modBus.addListener(MobNetwork::register);
        MobSpawns.register(modBus);
    }
}
