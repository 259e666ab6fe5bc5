/*
 * Background task, started by EspialStartTask, that renews the Espial lease for the start task's
 * handler and yields no result.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.AsyncTask2;

final class EspialAsyncTask extends AsyncTask2 {
        final EspialStartTask task;

        EspialAsyncTask(EspialStartTask task) {
            this.task = task;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return invokeEspial();
        }

        private String invokeEspial() {
            try {
                // A ServiceException is only printed, and null is returned either way, so the
                // caller gets the same result on success or failure.
                EspialHandler.renewLease(this.task.handler);
            } catch (ServiceException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }
