/*
 * Declares no members; it only inherits those of DrawerSelectionListener.
 */
package com.ixbemex.longboard.ui.fragments;

public interface NavigationDrawerListener extends FragmentNavigationDrawer.DrawerSelectionListener {

}
