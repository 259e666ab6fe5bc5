/*
 * Runnable that, when run, launches an EspialAsyncTask through executeOnMain with a single
 * empty-string parameter, which the background work ignores.
 */
package com.lormeno.twintv.data2.handlers;

final class EspialStartTask implements Runnable {
        final EspialHandler handler;

        EspialStartTask(EspialHandler handler) {
            this.handler = handler;
        }

        @Override
        public final void run() {
            new EspialAsyncTask(this).executeOnMain(new String[]{""});
        }
    }
