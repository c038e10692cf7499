/*
 * Contract for actions that supply a title and a text to show once the action is done.
 */
package eu.obdalia.colorplanet.actions;

public interface ActionWithReturningParts extends ActionWithPost {

    public String getPostTitle();

    public String getPostText();
}
