/*
 * Connects the close button and the server list view in the dialog's window to the matching
 * `ServerlistDialog` fields. It sends close clicks to `onClose()` through a debouncing listener.
 * `unbind()` clears the fields and the listener again.
 */
package io.velvato.dialog;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravirel.android.R;

public class ServerlistDialog_ViewBinding implements Unbinder {
  private ServerlistDialog target;

  private View btnCloseView;

  @UiThread
  public ServerlistDialog_ViewBinding(ServerlistDialog target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServerlistDialog_ViewBinding(final ServerlistDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClose'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageButton.class);
    // Kept so that `unbind()` can detach the click listener.
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    target.serverListView = Utils.findRequiredViewAsType(source, R.id.server_list_view, "field 'serverListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerlistDialog target = this.target;
    // A second `unbind()` call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.serverListView = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
