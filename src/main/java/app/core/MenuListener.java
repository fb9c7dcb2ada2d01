/*
 * Callback by which a menu reports a picked entry or its own closing.
 */
package app.core;

/**
 * Told by MenuCanvas of the chosen item, or of index -1 with a null item when the menu closes.
 */
public interface MenuListener
{
    void onSelect(int index, String item);
}
