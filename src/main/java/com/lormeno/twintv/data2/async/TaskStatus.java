/*
 * Names three task states: pending, running and finished.
 */
package com.lormeno.twintv.data2.async;

public enum TaskStatus
{
    PENDING,
    RUNNING,
    FINISHED
}
