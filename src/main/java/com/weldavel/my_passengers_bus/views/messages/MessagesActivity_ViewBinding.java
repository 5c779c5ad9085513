/*
 * Connects MessagesActivity to its views. The one-argument constructor uses the window's decor
 * view as the search root, and the two-argument one stores the list, the two text fields and the
 * swipe layout into the activity's fields and sends clicks on the recipients and send buttons to
 * onClickShowDestinatarios and onClickSendMessage. unbind reverses this by nulling the fields and
 * detaching both listeners, and a second call throws.
 */
package com.weldavel.my_passengers_bus.views.messages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldavel.my_passengers_bus.R;

public class MessagesActivity_ViewBinding implements Unbinder {
  private MessagesActivity target;

  /**
   * The two button views are kept so that unbind can remove their click listeners.
   */
  private View buttonDestinatarios;
  private View buttonMensaje;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    // The decor view holds the whole window content, so the layout must already be inflated when
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(final MessagesActivity target, View source) {
    this.target = target;

    target.messagesListView = Utils.findRequiredViewAsType(source, R.id.messagesListView, "field 'messagesListView'", ListView.class);
    target.edittextDestinatarios = Utils.findRequiredViewAsType(source, R.id.edittext_destinatarios, "field 'edittextDestinatarios'", EditText.class);
    target.edittextMensaje = Utils.findRequiredViewAsType(source, R.id.edittext_mensaje, "field 'edittextMensaje'", EditText.class);
    // Each lookup fails right away, naming the quoted field, when the id is missing or the view
    // has another type, so the layout and these fields must stay in step.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_destinatarios, "method 'onClickShowDestinatarios'");
    buttonDestinatarios = view;
    // The debouncing listener drops rapid repeated taps, so a quick double tap gives a single
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowDestinatarios();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_mensaje, "method 'onClickSendMessage'");
    buttonMensaje = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind hits the null check above and throws.
    this.target = null;

    target.messagesListView = null;
    target.edittextDestinatarios = null;
    target.edittextMensaje = null;
    target.swipeLayout = null;

    // Detaching the listeners stops the buttons from holding the anonymous listeners that
    // reference the activity.
    buttonDestinatarios.setOnClickListener(null);
    buttonDestinatarios = null;
    buttonMensaje.setOnClickListener(null);
    buttonMensaje = null;
  }
}
