package app.setup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import com.renreria.momijiprefs.R;
import com.renreria.momijiprefs.ui.MainFragment;

/**
 * Several main-screen controls share this listener; the action code given at construction decides
 * what a click opens.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    private final int action;
    private final MainFragment fragment;

    public MainMenuClickListener(MainFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Codes 2 and 3 open the same help dialog; any code above 3 opens the registration URL.
        switch (action) {
            case 0:
                PopupMenu menu = new PopupMenu(fragment.K(), view);
                // The listener is set before inflation, so every menu item's click reaches
                // MenuItemClickListener.
                menu.setOnMenuItemClickListener(new MenuItemClickListener(fragment));
                menu.getMenuInflater().inflate(R.menu.menu_main, menu.getMenu());
                menu.show();
                return;
            case 1:
                // The tag string identifies the shown dialog within the fragment manager.
                new ConnectionDialogFragment(fragment.viewModel).T(fragment.k(), "connection");
                return;
            case 2:
                new MappingHelpDialogFragment().T(fragment.k(), "mapping_help");
                return;
            case 3:
                new MappingHelpDialogFragment().T(fragment.k(), "mapping_help");
                return;
            default:
                Uri uri = Uri.parse(fragment.m(R.string.bundled_software_registration_url));
                fragment.O(new Intent("android.intent.action.VIEW", uri));
        }
    }
}
