/*
 * Holds the mod id, a shared logger and one static NeoProtectService slot. service() returns null
 * until initializeService runs, and each later call replaces the stored instance.
 */
package dev.pelsano.neoprotect;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class NeoProtect {

    public static final String MOD_ID = "neoprotect";
    public static final Logger LOGGER = LogUtils.getLogger();

    private static NeoProtectService service;

    private NeoProtect() {
    }

    public static void initializeService(NeoProtectService newService) {
        service = newService;
    }

    public static NeoProtectService service() {
        return service;
    }
}
