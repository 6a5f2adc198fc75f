/*
 * Brackets each run of method_9588 on class_2358 with beginFireTickCapture and
 * finishFireTickCapture for the same level and position. This lets the service capture whatever
 * happens between them. Either hook is skipped while no service is registered.
 */
package dev.pelsano.neoprotect.fabric.mixin;

import dev.pelsano.neoprotect.NeoProtect;
import dev.pelsano.neoprotect.NeoProtectService;

import net.minecraft.class_2338;
import net.minecraft.class_2358;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2358.class)
abstract class FireBlockMixin {
	@Inject(method = "method_9588", at = @At("HEAD"))
	private void neoprotect$beginFireTick(class_2680 state, class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci) {
		NeoProtectService service = NeoProtect.service();
		if (service == null) {
			return;
		}

		service.beginFireTickCapture(level, pos);
	}

	/**
	 * A RETURN injection runs before each normal return, so if the method throws, the finish call
	 * is not made after a begin.
	 */
	@Inject(method = "method_9588", at = @At("RETURN"))
	private void neoprotect$finishFireTick(class_2680 state, class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci) {
		NeoProtectService service = NeoProtect.service();
		if (service == null) {
			return;
		}

		service.finishFireTickCapture(level, pos);
	}
}
