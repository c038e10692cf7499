/*
 * Empty marker interface; it declares no members, so implementing it only tags an action class.
 */
package eu.obdalia.colorplanet.actions;

public interface ActionFailSilent {
}
