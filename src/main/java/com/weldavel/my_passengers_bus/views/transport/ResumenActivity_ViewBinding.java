/*
 * Binds ResumenActivity's annotated fields by looking up each required view under a source view,
 * and routes the continue button's clicks to onClickContinuar. The single-argument constructor
 * searches the window's decor view, so it has to run after setContentView. unbind clears every
 * field and the button's listener, and it can run only once.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;

public class ResumenActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ResumenActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View continuarButton;

  @UiThread
  public ResumenActivity_ViewBinding(ResumenActivity target) {
    // The decor view is the root of the whole window, so every content view is reachable from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResumenActivity_ViewBinding(final ResumenActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws if the id is missing or the view is of another type, and the quoted
    // description names the field in that error.
    target.rutaTextView = Utils.findRequiredViewAsType(source, R.id.rutaTextView, "field 'rutaTextView'", TextView.class);
    target.fechaTextView = Utils.findRequiredViewAsType(source, R.id.fechaTextView, "field 'fechaTextView'", TextView.class);
    target.inicioTextView = Utils.findRequiredViewAsType(source, R.id.inicioTextView, "field 'inicioTextView'", TextView.class);
    target.finTextView = Utils.findRequiredViewAsType(source, R.id.finTextView, "field 'finTextView'", TextView.class);
    target.duracionTextView = Utils.findRequiredViewAsType(source, R.id.duracionTextView, "field 'duracionTextView'", TextView.class);
    target.passInscritosTextView = Utils.findRequiredViewAsType(source, R.id.passInscritosTextView, "field 'passInscritosTextView'", TextView.class);
    target.passAbordadosTextView = Utils.findRequiredViewAsType(source, R.id.passAbordadosTextView, "field 'passAbordadosTextView'", TextView.class);
    target.passFaltantesTextView = Utils.findRequiredViewAsType(source, R.id.passFaltantesTextView, "field 'passFaltantesTextView'", TextView.class);
    target.passAdicionalesTextView = Utils.findRequiredViewAsType(source, R.id.passAdicionalesTextView, "field 'passAdicionalesTextView'", TextView.class);
    target.passTransportadosTextView = Utils.findRequiredViewAsType(source, R.id.passTransportadosTextView, "field 'passTransportadosTextView'", TextView.class);
    target.editTextComments = Utils.findRequiredViewAsType(source, R.id.editText_comments, "field 'editTextComments'", TextView.class);
    // Bound as a plain View, with no type cast.
    target.viewBottom = Utils.findRequiredView(source, R.id.view_bottom, "field 'viewBottom'");
    // The description names the click method so that a missing button is reported against it.
    view = Utils.findRequiredView(source, R.id.continuarButton, "method 'onClickContinuar'");
    continuarButton = view;
    // The debouncing listener ignores repeated taps that arrive before the first click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContinuar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResumenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind call fails the guard above.
    this.target = null;

    target.rutaTextView = null;
    target.fechaTextView = null;
    target.inicioTextView = null;
    target.finTextView = null;
    target.duracionTextView = null;
    target.passInscritosTextView = null;
    target.passAbordadosTextView = null;
    target.passFaltantesTextView = null;
    target.passAdicionalesTextView = null;
    target.passTransportadosTextView = null;
    target.editTextComments = null;
    target.viewBottom = null;

    // Removing the listener drops the button's reference to the activity.
    continuarButton.setOnClickListener(null);
    continuarButton = null;
  }
}
