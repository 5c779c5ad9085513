/*
 * Binds a student row holder's six view fields by looking up their ids in the row view, and
 * unbinds them by setting those fields to null. Each lookup is required, so the row must come from
 * a layout that contains all six ids. A binding can be unbound once, and a second unbind throws.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;

public class StudentsAdapter$StudentsRowHolder_ViewBinding implements Unbinder {
  private StudentsAdapter.StudentsRowHolder target;

  @UiThread
  public StudentsAdapter$StudentsRowHolder_ViewBinding(StudentsAdapter.StudentsRowHolder target, View source) {
    this.target = target;

    target.fotoUsuarioImageView = Utils.findRequiredViewAsType(source, R.id.fotoUsuarioImageView, "field 'fotoUsuarioImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.paradaTextView = Utils.findRequiredViewAsType(source, R.id.paradaTextView, "field 'paradaTextView'", TextView.class);
    target.celularTextView = Utils.findRequiredViewAsType(source, R.id.celularTextView, "field 'celularTextView'", TextView.class);
    // viewSeparator is kept as a plain View, so no type check is made for it.
    target.viewSeparator = Utils.findRequiredView(source, R.id.view_separator, "field 'viewSeparator'");
    target.estadoPasajeroTextView = Utils.findRequiredViewAsType(source, R.id.estadoPasajeroTextView, "field 'estadoPasajeroTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentsAdapter.StudentsRowHolder target = this.target;
    // Clearing target before nulling the fields makes any repeat call fail fast here instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fotoUsuarioImageView = null;
    target.nameTextView = null;
    target.paradaTextView = null;
    target.celularTextView = null;
    target.viewSeparator = null;
    target.estadoPasajeroTextView = null;
  }
}
