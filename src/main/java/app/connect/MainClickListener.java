/*
 * Click listener for the main screen, acting by code: 0 opens a popup menu of menu_main anchored
 * to the clicked view, whose item clicks MenuItemClickListener handles, and 1 shows the connection
 * dialog.
 */
package app.connect;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.MainFragment;

public final class MainClickListener implements View.OnClickListener {
    private final int action;
    private final MainFragment fragment;

    public MainClickListener(MainFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Code 2 opens the help dialog; code 3, and any code above it, opens the registration URL.
        switch (action) {
            case 0:
                PopupMenu menu = new PopupMenu(fragment.requireContext(), view);
                menu.setOnMenuItemClickListener(new MenuItemClickListener(fragment));
                menu.getMenuInflater().inflate(R.menu.menu_main, menu.getMenu());
                // show() comes after inflation, so the menu opens with its items.
                menu.show();
                return;
            case 1:
                // Dialog destinations of the navigation graph are shown by their destination id.
                fragment.navController.navigate(R.id.connectionDialogFragment, null);
                return;
            case 2:
                fragment.navController.navigate(R.id.mappingHelpDialogFragment, null);
                return;
            default:
                // The registration URL comes from a string resource and opens in whatever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(fragment.requireContext().getString(R.string.bundled_software_registration_url));
                fragment.requireContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
