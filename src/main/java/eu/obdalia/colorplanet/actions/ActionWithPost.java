/*
 * Empty marker interface that both post-result interfaces, ActionWithPostMessage and
 * ActionWithReturningParts, extend.
 */
package eu.obdalia.colorplanet.actions;

public interface ActionWithPost {
}
