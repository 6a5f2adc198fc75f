/*
 * After method_14247 of class_3222 completes, passes that player to the service's
 * onContainerClose. TAIL places the call at the method's final return only.
 */
package dev.pelsano.neoprotect.fabric.mixin;

import dev.pelsano.neoprotect.NeoProtect;
import dev.pelsano.neoprotect.NeoProtectService;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
abstract class ServerPlayerMixin {
	@Inject(method = "method_14247", at = @At("TAIL"))
	private void neoprotect$onCloseContainer(CallbackInfo ci) {
		NeoProtectService service = NeoProtect.service();
		if (service == null) {
			return;
		}

		// The cast goes through Object because the mixin class is not declared as a class_3222.
		service.onContainerClose((class_3222) (Object) this);
	}
}
