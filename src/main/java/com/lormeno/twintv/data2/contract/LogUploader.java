/*
 * Receives one batch of log lines; LogFlushTask passes its shared buffer.
 */
package com.lormeno.twintv.data2.contract;

import java.util.List;

public interface LogUploader
{
    void startLogging(List bulkItems);
}
