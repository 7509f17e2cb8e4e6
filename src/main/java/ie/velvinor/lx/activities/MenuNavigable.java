package ie.velvinor.lx.activities;

import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.util.MenuBuilder;

/**
 * Screens whose options menu can be rebuilt on demand.
 */
public interface MenuNavigable {

    public boolean createOptionsMenu(Menu menu);

    public boolean optionsItemSelected(MenuItem item);

    /**
     * Provides access to menuBuilder.
     * MenuBuilder should clear the menu and call createOptionsMenu to build the menu.
     */
    public void recreateOptionsMenu(MenuBuilder menuBuilder);
}
