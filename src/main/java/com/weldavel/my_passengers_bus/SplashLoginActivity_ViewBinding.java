/*
 * Binds SplashLoginActivity's views and click handlers by id, and clears them again on unbind. The
 * constructor looks up each required view under the source view, stores it in the activity's
 * fields, and wires the login button and forgot-password text to their handlers through debouncing
 * listeners. It keeps its own references to those two clickable views so that unbind can remove
 * the listeners later.
 */
package com.weldavel.my_passengers_bus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplashLoginActivity_ViewBinding implements Unbinder {
  private SplashLoginActivity target;

  private View loginButtonView;

  private View forgotPasswordView;

  @UiThread
  public SplashLoginActivity_ViewBinding(SplashLoginActivity target) {
    // Uses the activity window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashLoginActivity_ViewBinding(final SplashLoginActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing, naming the field in the message.
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    target.loginView = Utils.findRequiredView(source, R.id.loginView, "field 'loginView'");
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onClickLogin'");
    target.loginButton = Utils.castView(view, R.id.loginButton, "field 'loginButton'", ImageButton.class);
    loginButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not start two
    // login requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    target.logoSplashTop = Utils.findRequiredView(source, R.id.logoSplashTop, "field 'logoSplashTop'");
    target.logoSplashCenter = Utils.findRequiredView(source, R.id.logoSplashCenter, "field 'logoSplashCenter'");
    view = Utils.findRequiredView(source, R.id.forgotPasswordTextView, "field 'forgotPasswordTextView' and method 'onClickForgotPassword'");
    target.forgotPasswordTextView = Utils.castView(view, R.id.forgotPasswordTextView, "field 'forgotPasswordTextView'", TextView.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForgotPassword();
      }
    });
    target.viewBottomOptions = Utils.findRequiredView(source, R.id.view_bottom_options, "field 'viewBottomOptions'");
    target.imageviewBus = Utils.findRequiredView(source, R.id.imageview_bus, "field 'imageviewBus'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashLoginActivity target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameEditText = null;
    target.passwordEditText = null;
    target.loginView = null;
    target.loginButton = null;
    target.logoSplashTop = null;
    target.logoSplashCenter = null;
    target.forgotPasswordTextView = null;
    target.viewBottomOptions = null;
    target.imageviewBus = null;

    // Removing the listeners stops the views from calling back into the activity after unbinding.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
  }
}
