/*
 * Tells the service about each call to the four-argument method_30092 on a class_3218 before the
 * original body runs. Only the level and position are passed; the state, flags and recursion depth
 * are ignored.
 */
package dev.pelsano.neoprotect.fabric.mixin;

import dev.pelsano.neoprotect.NeoProtect;
import dev.pelsano.neoprotect.NeoProtectService;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
abstract class LevelMixin {
	@Inject(method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z", at = @At("HEAD"))
	private void neoprotect$captureBeforeSetBlock(
		class_2338 pos,
		class_2680 state,
		int flags,
		int recursionDepth,
		CallbackInfoReturnable<Boolean> cir
	) {
		NeoProtectService service = NeoProtect.service();
		// Plain class_1937 instances that are not class_3218, and calls while no service is
		// registered, return at once and leave the call unchanged.
		if (service == null || !((Object) this instanceof class_3218 serverLevel)) {
			return;
		}

		service.captureBlockMutation(serverLevel, pos);
	}
}
