/*
 * Binds HomeFragment's grid: the constructor finds homeGridView in the source view and stores it
 * in mGridView, and unbind clears that field, throwing if the binding was already cleared.
 */
package com.weldavel.my_passengers_bus.views.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // The lookup fails right away, naming the quoted field, when the id is missing or the view is
    // not a GridView.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.homeGridView, "field 'mGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind hits the null check and throws.
    this.target = null;

    target.mGridView = null;
  }
}
