/*
 * Binds RutasFragment's swipe layout and list view from the given root view, failing if either
 * view is missing or of the wrong type. unbind sets both fields to null and throws if called a
 * second time.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;

public class RutasFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what the guard checks.
   */
  private RutasFragment target;

  @UiThread
  public RutasFragment_ViewBinding(RutasFragment target, View source) {
    this.target = target;

    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.rutasListView = Utils.findRequiredViewAsType(source, R.id.rutasListView, "field 'rutasListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RutasFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.rutasListView = null;
  }
}
