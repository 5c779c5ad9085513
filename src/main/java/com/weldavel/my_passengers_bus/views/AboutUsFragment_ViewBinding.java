/*
 * Connects an AboutUsFragment to its inflated layout. The constructor finds the version text view
 * and the link view in the given root view, stores the first in the fragment's field and sends
 * clicks on the second to onClickLink. unbind later releases both, and each binding can be unbound
 * only once.
 */
package com.weldavel.my_passengers_bus.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;

public class AboutUsFragment_ViewBinding implements Unbinder {
  private AboutUsFragment target;

  /**
   * The link view is kept so that unbind can detach its click listener.
   */
  private View linkTextView;

  @UiThread
  public AboutUsFragment_ViewBinding(final AboutUsFragment target, View source) {
    this.target = target;

    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.versionTextView, "field 'versionTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.linkTextView, "method 'onClickLink'");
    linkTextView = view;
    // The debouncing listener from the library drops rapid repeated taps before calling
    // onClickLink.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLink();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutUsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind hits the null check above and throws.
    this.target = null;

    target.versionTextView = null;

    linkTextView.setOnClickListener(null);
    linkTextView = null;
  }
}
