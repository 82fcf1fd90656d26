/*
 * Shows a bottom navigation bar that starts the profile or main activity when its items are
 * tapped, checks the item matching the hosting activity, and hides the bar while the soft keyboard
 * is open. onCreateView inflates the layout, wires this fragment as the item listener and then
 * marks the current item.
 */
package fr.lanroren.maccas.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.lanroren.maccas.R;
import fr.lanroren.maccas.ui.activity.MainActivity;
import fr.lanroren.maccas.ui.activity.MyProfileActivity;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class NavigationFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "NavigationFragment";

    /**
     * Set in onCreateView; onNavigationItemSelected and updateNavigationItemSelected rely on it
     * being set first.
     */
    private BottomNavigationView bottomNavigationView;

    public NavigationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        
        // hide the navigation bar while the keyboard is open; the keyboard listener is set on the
        // first layout only, and the library removes it when the activity is destroyed
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                KeyboardVisibilityEvent.setEventListener(
                        getActivity(),
                        new KeyboardVisibilityEventListener() {
                            @Override
                            public void onVisibilityChanged(boolean isOpen) {
                                if (isOpen)
                                    view.setVisibility(View.GONE);
                                else
                                    view.setVisibility(View.VISIBLE);
                            }
                        }
                );
            }
        });

        bottomNavigationView = view.findViewById(R.id.navigation);
        // Taps are handled by onNavigationItemSelected below.
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Must run after bottomNavigationView is assigned, because it reads the bar's menu.
        this.updateNavigationItemSelected();

        return view;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final Activity activity = getActivity();
                
        // Item ids other than these two start nothing.
        switch (item.getItemId()) {
            case R.id.navigation_user_profile:
                // The exact class is compared, so tapping the item for the screen already shown
                // does not open a second copy of it.
                if (!activity.getClass().equals(MyProfileActivity.class))
                    startActivity(new Intent(activity.getApplicationContext(), MyProfileActivity.class));
                break;
            case R.id.navigation_main:
                if (!activity.getClass().equals(MainActivity.class)) {
                    startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so the new MainActivity is left as the screen the user
                    // returns to.
                    activity.finishAffinity();
                }
                break;
        }

        // True for every item, so the bar shows the tapped item as selected even when no activity
        // was started.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // update the selected menu item
    private void updateNavigationItemSelected() {
        final FragmentActivity activity = getActivity();

        // Stays 0 when the host is neither activity; the null check below skips checking when the
        // menu has no item with that id.
        int itemId = 0;
        if (activity.getClass().equals(MainActivity.class))
            itemId = R.id.navigation_main;
        else if (activity.getClass().equals(MyProfileActivity.class))
            itemId = R.id.navigation_user_profile;
        else // remove colors of the bottom navigation view icons
            bottomNavigationView.setItemIconTintList(null);

        final MenuItem navigationItem = bottomNavigationView.getMenu().findItem(itemId);
        if (navigationItem != null)
            navigationItem.setChecked(true);
    }
}
