/*
 * A Handler that dispatches by message code: code 1 calls finish on the message's dispatcher with
 * the first argument, code 2 calls getTitle on it, and other codes are ignored.
 */
package com.lormeno.twintv.data2.async;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler
{
    private TaskHandler()
    {

    }

    /**
     * The byte argument is unused. The no-argument Handler constructor binds to the creating
     * thread's looper.
     */
    TaskHandler(byte ignored)
    {
        this();
    }

    public final void handleMessage(Message msg)
    {
        DispatchMessage dispatchMessage = (DispatchMessage) msg.obj;

        switch (msg.what)
        {
            case 1:
                dispatchMessage.dispatcher.finish(dispatchMessage.args[0]);
                break;
            case 2:
                dispatchMessage.dispatcher.getTitle();
                break;
            default:
                break;
        }
    }
}
