/*
 * Tears down the shared HandlerRegistry and the handler singletons, doing nothing when no registry
 * exists.
 */
package com.lormeno.twintv.data2.handlers;

final class RegistryResetTask implements Runnable {
	RegistryResetTask() {
	}

	@Override
	public final void run() {
		if (HandlerRegistry.instance != null) {
			DeviceHandler.reset();
			try {
				// Only the first household handler logs out; an empty array or failed logout is
				// printed and teardown continues.
				HandlerRegistry.instance.getHouseholdHandlers()[0].logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			IViewHandler.reset();
			GuideCompilerHandler.reset();
			SnmpHandler.reset();
			EspialHandler.reset();
			com.lormeno.twintv.ui.dialogs.MenuDialog.clearCache();
			HandlerRegistry.instance = null;
		}
	}
}
