/*
 * Three states, Active, Disabled and Invalidated, with no attached behaviour.
 */
package app.device;

public enum PairingState {
    Active,
    Disabled,
    Invalidated
}
