/*
 * Maps each TaskStatus ordinal to a small case number: RUNNING gives 1, FINISHED gives 2 and
 * PENDING keeps 0. Each assignment is guarded, so a missing constant leaves its slot at 0.
 */
package com.lormeno.twintv.data2.async;

final class TaskStatusSwitchMap
{
    static final int[] switchMap;

    static
    {
        switchMap = new int[TaskStatus.values().length];

        try
        {
            switchMap[TaskStatus.RUNNING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored)
        {
            ;
        }

        try
        {
            switchMap[TaskStatus.FINISHED.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored)
        {
            ;
        }
    }
}
