/*
 * Connects a NeoProtectService to Fabric server events. It creates the service, publishes it
 * through NeoProtect.initializeService so the mixins can reach it through NeoProtect.service(),
 * and then forwards lifecycle, tick, command registration and player block events to it. Block
 * events reach the service only when the world is a class_3218 and the player is a class_3222.
 */
package dev.pelsano.neoprotect.fabric;

import dev.pelsano.neoprotect.NeoProtect;
import dev.pelsano.neoprotect.NeoProtectCommands;
import dev.pelsano.neoprotect.NeoProtectService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class NeoProtectFabric implements ModInitializer {
	@Override
	public void onInitialize() {
		NeoProtectService service = new NeoProtectService(NeoProtect.LOGGER);
		// The service is published before any listener is registered, and the mixins return early
		// while NeoProtect.service() is null.
		NeoProtect.initializeService(service);

		NeoProtectCommands commands = new NeoProtectCommands(service);

		// onServerStarted gets the server through the method reference, while the stopping and
		// tick lambdas drop their server argument.
		ServerLifecycleEvents.SERVER_STARTED.register(service::onServerStarted);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> service.onServerStopping());
		ServerTickEvents.END_SERVER_TICK.register(server -> service.onServerTick());

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> commands.register(dispatcher));

		// This listener returns nothing, so it only reports a finished break and cannot veto it;
		// the service also gets the broken state and block entity.
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
			if (world instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
				service.onBlockBreak(serverLevel, serverPlayer, pos, state, blockEntity);
			}
		});

		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			if (world instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
				// The service's class_1269 becomes the callback's result, so the service decides
				// the outcome of block use.
				return service.onUseBlock(serverLevel, serverPlayer, hand, hitResult);
			}
			// For any other world or player type, the callback returns class_1269.field_5811
			// without asking the service.
			return class_1269.field_5811;
		});

		AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
			if (world instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
				// Only the position is forwarded, and hand and direction are ignored; other world
				// or player types fall through to class_1269.field_5811 below.
				return service.onAttackBlock(serverLevel, serverPlayer, pos);
			}
			return class_1269.field_5811;
		});
	}
}
