/*
 * Declares a callback returning one of three prompt responses for a peripheral.
 */
package com.brivono.fs.trframework;

interface DiscoveryPromptHandler {
    PromptResponse onDevicePrompt(Peripheral device);

    public enum PromptResponse {
        IgnoreOnce,
        IgnoreForever,
        Discover
    }
}
