/*
 * Brackets method_14262 of class_3225 with beginItemUseCapture and finishItemUseCapture, passing
 * the player, level and stack. The finish call also gets the class_1269 the method returns. A
 * per-instance flag pairs the hooks, so finish runs only for a call whose begin actually ran.
 */
package dev.pelsano.neoprotect.fabric.mixin;

import dev.pelsano.neoprotect.NeoProtect;
import dev.pelsano.neoprotect.NeoProtectService;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3225.class)
abstract class ServerPlayerGameModeMixin {
	/**
	 * The flag is set at HEAD and cleared at return, so it holds state for one call on this
	 * instance at a time.
	 */
	@Unique
	private boolean neoprotect$captureActive;

	@Inject(method = "method_14262", at = @At("HEAD"))
	private void neoprotect$beginCapture(
		class_3222 player,
		class_1937 level,
		class_1799 stack,
		class_1268 hand,
		class_3965 hitResult,
		CallbackInfoReturnable<class_1269> cir
	) {
		NeoProtectService service = NeoProtect.service();
		if (service != null && level instanceof class_3218 serverLevel) {
			service.beginItemUseCapture(player, serverLevel, stack);
			// If the service appears only between HEAD and return, the flag stays false and finish
			// is skipped.
			neoprotect$captureActive = true;
			return;
		}

		neoprotect$captureActive = false;
	}

	@Inject(method = "method_14262", at = @At("RETURN"))
	private void neoprotect$finishCapture(
		class_3222 player,
		class_1937 level,
		class_1799 stack,
		class_1268 hand,
		class_3965 hitResult,
		CallbackInfoReturnable<class_1269> cir
	) {
		if (!neoprotect$captureActive) {
			return;
		}

		// The flag is cleared before finishing, so the next call starts from false even if the
		// service or level check below fails.
		neoprotect$captureActive = false;

		NeoProtectService service = NeoProtect.service();
		if (service != null && level instanceof class_3218 serverLevel) {
			// cir.getReturnValue() is the value the target returns at this RETURN point.
			service.finishItemUseCapture(player, serverLevel, stack, cir.getReturnValue());
		}
	}
}
