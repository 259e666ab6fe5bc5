/*
 * Task whose doInBackground resolves one item's license with fetching allowed;
 * LicenseChecker.checkLicense runs it when the cache alone cannot decide. The params argument is
 * ignored.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.async.AsyncTask2;

final class LicenseTask extends AsyncTask2
{
    final Object item;
    final ContentType itemType;
    final LicenseChecker owner;

    LicenseTask(final LicenseChecker owner, final Object item, final ContentType itemType) {
        super();
        this.owner = owner;
        this.item = item;
        this.itemType = itemType;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return owner.resolveLicense(item, itemType, true);
    }
}
