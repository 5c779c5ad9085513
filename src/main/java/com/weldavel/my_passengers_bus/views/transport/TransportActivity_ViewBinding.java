/*
 * Connects a TransportActivity's view fields and two click handlers by looking up ids in a source
 * view, and undoes this in unbind. The one-argument constructor uses the activity window's decor
 * view as the source. Most lookups are required, but drawerLayout may stay null and
 * buttonPassengers is wired only when it exists, so a layout binds with or without those views.
 * unbind nulls each field and removes both listeners, and calling it twice throws.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;
import com.nightonke.boommenu.BoomMenuButton;

public class TransportActivity_ViewBinding implements Unbinder {
  private TransportActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View startRouteButtonView;

  /**
   * Stays null when the layout has no buttonPassengers.
   */
  private View buttonPassengersView;

  @UiThread
  public TransportActivity_ViewBinding(TransportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransportActivity_ViewBinding(final TransportActivity target, View source) {
    this.target = target;

    View view;
    target.studentsListView = Utils.findRequiredViewAsType(source, R.id.studentsListView, "field 'studentsListView'", ListView.class);
    target.passengerView = Utils.findRequiredView(source, R.id.passengerView, "field 'passengerView'");
    target.passengerImageView = Utils.findRequiredViewAsType(source, R.id.passengerImageView, "field 'passengerImageView'", ImageView.class);
    target.passengerNameTextView = Utils.findRequiredViewAsType(source, R.id.passengerNameTextView, "field 'passengerNameTextView'", TextView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.statusTextView, "field 'statusTextView'", TextView.class);
    target.adicionalTextView = Utils.findRequiredViewAsType(source, R.id.adicionalTextView, "field 'adicionalTextView'", TextView.class);
    // One lookup serves both the field and the click handler, and the description names both if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.startRouteButton, "field 'startRouteButton' and method 'onClickStartRoute'");
    target.startRouteButton = Utils.castView(view, R.id.startRouteButton, "field 'startRouteButton'", Button.class);
    startRouteButtonView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before the first one is handled, so
    // a quick double tap calls onClickStartRoute once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartRoute();
      }
    });
    // Optional lookup: a layout without drawer_layout leaves drawerLayout null, so its users must
    // check for null.
    target.drawerLayout = Utils.findOptionalViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.menuButtom = Utils.findRequiredViewAsType(source, R.id.bmb, "field 'menuButtom'", BoomMenuButton.class);
    // Plain findViewById rather than a required lookup, so a missing button is skipped instead of
    // failing.
    view = source.findViewById(R.id.buttonPassengers);
    if (view != null) {
      buttonPassengersView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickButtonPassengers();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    TransportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.studentsListView = null;
    target.passengerView = null;
    target.passengerImageView = null;
    target.passengerNameTextView = null;
    target.statusTextView = null;
    target.adicionalTextView = null;
    target.startRouteButton = null;
    target.drawerLayout = null;
    target.menuButtom = null;

    // Set whenever the constructor finished, so this needs no null check, unlike
    // buttonPassengersView below.
    startRouteButtonView.setOnClickListener(null);
    startRouteButtonView = null;
    if (buttonPassengersView != null) {
      buttonPassengersView.setOnClickListener(null);
      buttonPassengersView = null;
    }
  }
}
