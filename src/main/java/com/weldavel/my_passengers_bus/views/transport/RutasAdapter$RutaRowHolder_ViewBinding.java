/*
 * Looks up the route row's three text views and two buttons under the row view and assigns them to
 * RutasAdapter.RutaRowHolder's fields. unbind sets those fields back to null and throws if the
 * binding was already cleared. No click listeners are set here; RutasAdapter attaches them each
 * time it binds a row.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;

public class RutasAdapter$RutaRowHolder_ViewBinding implements Unbinder {
  private RutasAdapter.RutaRowHolder target;

  @UiThread
  public RutasAdapter$RutaRowHolder_ViewBinding(RutasAdapter.RutaRowHolder target, View source) {
    this.target = target;

    target.alertNameTextView = Utils.findRequiredViewAsType(source, R.id.alertNameTextView, "field 'alertNameTextView'", TextView.class);
    target.horaInicioTextView = Utils.findRequiredViewAsType(source, R.id.horaInicioTextView, "field 'horaInicioTextView'", TextView.class);
    target.horaFinTextView = Utils.findRequiredViewAsType(source, R.id.horaFinTextView, "field 'horaFinTextView'", TextView.class);
    // Both buttons are bound as plain View, with no type check.
    target.imageButtonStartTravel = Utils.findRequiredView(source, R.id.imageButtonStartTravel, "field 'imageButtonStartTravel'");
    target.imageButtonMessage = Utils.findRequiredView(source, R.id.imageButtonMessage, "field 'imageButtonMessage'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RutasAdapter.RutaRowHolder target = this.target;
    // Guards against a second unbind, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertNameTextView = null;
    target.horaInicioTextView = null;
    target.horaFinTextView = null;
    target.imageButtonStartTravel = null;
    target.imageButtonMessage = null;
  }
}
