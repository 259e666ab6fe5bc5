package com.lormeno.twintv.data2.async;

/**
 * Message object TaskHandler receives: the dispatcher to call back and the arguments.
 */
final class DispatchMessage
{
    final TaskDispatcher dispatcher;
    final Object[] args;

    DispatchMessage(TaskDispatcher dispatcher, Object... args)
    {
        this.dispatcher = dispatcher;
        this.args = args;
    }
}
