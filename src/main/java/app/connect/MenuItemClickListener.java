/*
 * Sends each popup menu click to a MainMenuAction. Every click builds a table that maps each known
 * menu item id to an action code from 1 to 8, runs the matching action, and reports the click as
 * handled.
 */
package app.connect;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.MainFragment;
import com.renreria.momijiprefs.ui.MainMenuAction;

import java.util.HashMap;
import java.util.Objects;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final MainFragment fragment;

    public MenuItemClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The table is rebuilt on every click, so it depends only on the R.id values.
        HashMap<Integer, Runnable> map = new HashMap<>();
        map.put(R.id.getting_started_item, new MainMenuAction(fragment, 1));
        map.put(R.id.renreria_id_item, new MainMenuAction(fragment, 2));
        map.put(R.id.important_product_info_item, new MainMenuAction(fragment, 3));
        map.put(R.id.restart_fte_item, new MainMenuAction(fragment, 4));
        map.put(R.id.eula_item, new MainMenuAction(fragment, 5));
        map.put(R.id.privacy_item, new MainMenuAction(fragment, 6));
        map.put(R.id.support_item, new MainMenuAction(fragment, 7));
        map.put(R.id.about_item, new MainMenuAction(fragment, 8));
        // Example: about_item gives code 8, and an id not in the table gives code 9. The fallback
        // is built even when it isn't used.
        Runnable action = map.getOrDefault(menuItem.getItemId(), new MainMenuAction(fragment, 9));
        Objects.requireNonNull(action);
        action.run();
        // Returning true tells PopupMenu that the click was consumed.
        return true;
    }
}
