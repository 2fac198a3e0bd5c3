/*
 * Holds one drawer entry: a title, its position and a section type, all set once in the
 * constructor, with no setters to change them later.
 */
package android.support.v7;

import com.ixbemex.longboard.ui.fragments.FragmentNavigationDrawer.DrawerSection;

public class NavigationItem {
    private String title;
    private int position;
    private final DrawerSection type;

    public NavigationItem(String title, int position, DrawerSection type) {
        this.title = title;
        this.position = position;
        this.type = type;
    }

    public DrawerSection getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
