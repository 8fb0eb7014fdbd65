package com.brivono.fs.trframework;

/**
 * Result callback interface used to report result of asynchronous operation.
 */
interface ResultCallback4
{
    /**
     * Completion method.
     *
     * @param p      reference to peripheral which was asynchronously operated upon
     * @param result reference to OperationResult providing completion status and result of operation if any
     */
    void onComplete(Peripheral p, OperationResult result);
}
