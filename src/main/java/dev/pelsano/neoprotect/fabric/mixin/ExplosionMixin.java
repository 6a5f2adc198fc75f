/*
 * Reports explosions to the service by hooking the head of two class_9892 methods. method_61737
 * gives a start notice, and method_61732 also passes its list of affected block positions. Both
 * hooks pass the result of method_64504 and the explosion itself, and do nothing while no service
 * is registered.
 */
package dev.pelsano.neoprotect.fabric.mixin;

import dev.pelsano.neoprotect.NeoProtect;
import dev.pelsano.neoprotect.NeoProtectService;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9892.class)
abstract class ExplosionMixin {
	@Inject(method = "method_61737", at = @At("HEAD"))
	private void neoprotect$onExplosionStart(CallbackInfo ci) {
		NeoProtectService service = NeoProtect.service();
		if (service == null) {
			return;
		}

		// The cast goes through Object because the mixin class is not declared as a class_9892; at
		// runtime this is the target instance.
		class_9892 explosion = (class_9892) (Object) this;
		service.onExplosionStart(explosion.method_64504(), explosion);
	}

	@Inject(method = "method_61732", at = @At("HEAD"))
	private void neoprotect$onExplosionDetonate(List<class_2338> affectedBlocks, CallbackInfo ci) {
		NeoProtectService service = NeoProtect.service();
		if (service == null) {
			return;
		}

		class_9892 explosion = (class_9892) (Object) this;
		// At HEAD the service gets the same list the target method receives, before the original
		// body runs.
		service.onExplosionDetonate(explosion.method_64504(), explosion, affectedBlocks);
	}
}
