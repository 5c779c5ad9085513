/*
 * Hosts the main screen: a toolbar whose icon opens a navigation drawer, and a container where
 * fragments are swapped by hiding the current one and showing or adding the next. onCreate wires
 * the drawer and shows the routes fragment as home. onResume checks the local Realm store for a
 * saved transport: it clears the store when that trip has no status or is finished, and otherwise
 * reopens TransportActivity. Drawer items, home grid taps and the back button all go through
 * onItemSelected, which maps a menu position to a fragment; logout clears user data and returns to
 * the login screen.
 */
package com.weldavel.my_passengers_bus.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.SplashLoginActivity;
import com.weldavel.my_passengers_bus.base.ParentActivity;
import com.weldavel.my_passengers_bus.base.ParentFragment;
import com.weldavel.my_passengers_bus.models.Transport;
import com.weldavel.my_passengers_bus.models.User;
import com.weldavel.my_passengers_bus.views.home.HomeFragment;
import com.weldavel.my_passengers_bus.views.transport.RutasFragment;
import com.weldavel.my_passengers_bus.views.transport.TransportActivity;

import io.realm.Realm;

public class MainActivity extends ParentActivity implements NavigationView.OnNavigationItemSelectedListener {
	public static final String TAG = "MainActivity";
	/**
	 * -1 is never a valid menu index, so onItemSelected skips checking a drawer item for home; 0
	 * is the drawer position of the About us item.
	 */
	public static final int MENU_INDEX_HOME = -1;
	public static final int MENU_INDEX_ABOUT_US = 0;
	protected static final int REQUEST_PERMISSION_STATE_PHONE = 55;
	private NavigationView navigationView;
	/**
	 * The fragment now visible in the container; changeFragment hides it before showing the next
	 * one and compares against it to skip a redundant transaction.
	 */
	private ParentFragment currentFragment;
	private HomeFragment homeFragment;
	private RutasFragment rutasFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		// The default indicator is turned off and replaced by a custom icon, so the navigation
		// click must open the drawer itself through the listener below.
		toggle.setDrawerIndicatorEnabled(false);
		toggle.setHomeAsUpIndicator(R.drawable.icon_toolbar_menu);
		toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.openDrawer(Gravity.START);
			}
		});
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		configFragments();
		setTitle(User.getInstance().getName());
	}

	private void configFragments() {
		onItemSelected(MENU_INDEX_HOME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen after a trip checks the saved
		// transport again.
		checkTransport();
	}

	private void checkTransport() {
		Realm realm = Realm.getDefaultInstance();
		Transport transport = realm.where(Transport.class).findFirst();
		if (transport != null) {
			// A transport with no status or the finished status is left over, and the async
			// transaction deletes all Realm data, not only the transport; any other status means a
			// trip is in progress and TransportActivity is reopened.
			if ((transport.getStatusTransport() == null || transport.getStatusTransport().equals(TransportActivity.STATUS_ROUTE_FINISHED))) {
				realm.executeTransactionAsync(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						realm.deleteAll();
					}
				});
			} else {
				startActivity(new Intent(this, TransportActivity.class));
			}
		}
		// The async transaction gets its own Realm instance in execute, so closing this instance
		// does not close that one.
		realm.close();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else if (currentFragment != null && !(currentFragment instanceof RutasFragment)) { // If is in one fragment
			onItemSelected(MENU_INDEX_HOME);
		} else super.onBackPressed();
	}

	@SuppressWarnings("ConstantConditions")
	public void onItemSelected(int position) {
		// Only -1 and 0 have cases below; any other position only changes which drawer item is
		// checked.
		if (position != MENU_INDEX_HOME)
			navigationView.getMenu().getItem(position).setChecked(true);
		switch (position) {
			case MENU_INDEX_HOME:
				changeFragment(getRutasFragment(), false);
				break;
			case MENU_INDEX_ABOUT_US:
				// A fresh instance is created on every selection, so it never equals
				// currentFragment and is always added to the container, while home reuses the
				// cached RutasFragment.
				changeFragment(new AboutUsFragment(), true);
				break;
		}
	}

	/**
	 * Does nothing but close the drawer when the fragment is null or already current; otherwise it
	 * hides the old fragment, shows or adds the new one, commits and records it as current.
	 */
	private void changeFragment(ParentFragment iFragment, boolean addToBackStack) {
		if (iFragment != null && !iFragment.equals(currentFragment)) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			if (currentFragment != null && !currentFragment.isHidden())
				fragmentTransaction.hide(currentFragment);
			// Animations are set only when another fragment is being replaced, so the first
			// fragment appears without a fade.
			if (currentFragment != null) {
				if (iFragment instanceof HomeFragment) {
					fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
				} else {
					fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
				}
			}
			// A fragment that was added before, such as the cached routes fragment after a visit
			// to About us, is only shown again rather than recreated.
			if (iFragment.isAdded()) {
				fragmentTransaction.show(iFragment);
			} else {
				fragmentTransaction.add(R.id.container, iFragment);
			}
			fragmentTransaction.commit();
			currentFragment = iFragment;
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		// Only the About us and logout items are handled; any other id just closes the drawer, and
		// returning true marks the item as selected.
		if (id == R.id.nav_about_us)
			onItemSelected(MENU_INDEX_ABOUT_US);
		else if (id == R.id.nav_logout) {
			logout();
		}
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	/**
	 * Clears stored user data, opens the login screen and finishes this activity so that back does
	 * not return here.
	 */
	private void logout() {
		User.eliminarDatos();
		startActivity(new Intent(this, SplashLoginActivity.class));
		finish();
	}

	/**
	 * Creates the fragment on first call and caches it so later calls return the same instance;
	 * getRutasFragment does the same, and that reuse lets changeFragment recognise the routes
	 * fragment as current.
	 */
	public HomeFragment getHomeFragment() {
		return homeFragment != null ? homeFragment : (homeFragment = new HomeFragment());
	}

	public RutasFragment getRutasFragment() {
		return rutasFragment != null ? rutasFragment : (rutasFragment = new RutasFragment());
	}
}
