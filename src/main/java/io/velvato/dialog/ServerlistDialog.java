/*
 * Shows a dialog that lists VPN servers and reports the one the user taps. The constructor builds
 * the item list from the server responses behind one fixed first entry and marks one entry as
 * checked. `onCreate` inflates the layout, binds the views and hands the list to the adapter. A
 * tap on any row makes the adapter's `getSelectedItem()` index pick the item that
 * `serverlistDialogListener` receives, and then the dialog closes.
 */
package io.velvato.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravirel.android.R;

import io.velvato.adapter.ServerListViewAdapater;
import io.velvato.adapter.data.VpnServerItem;
import io.velvato.rest.data.response.GetServerListResponse;

import java.util.ArrayList;
import java.util.List;

public class ServerlistDialog extends Dialog {

    @BindView(R.id.btn_close)
    ImageButton btnClose;
    @BindView(R.id.server_list_view)
    RecyclerView serverListView;

    /**
     * Index 0 always holds the fixed entry, so server i of the response sits at index i + 1.
     * Adapter positions index straight into this list.
     */
    ArrayList<VpnServerItem> serverItems = new ArrayList<>();
    ServerListViewAdapater serverListViewAdapater;

    public ServerlistDialogListener serverlistDialogListener;

    public ServerlistDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ServerlistDialog(Context context, List<GetServerListResponse.VpnServer> vpnServers, VpnServerItem seletedVpnServer) {
        super(context);
        // Added before the loop so it stays at position 0 and can be checked when no server was
        // selected before.
        serverItems.add(new VpnServerItem(false, "서버 자동매치", "", "", 1, 1, "KR", null, ""));
        for (GetServerListResponse.VpnServer server : vpnServers) {
            // Only name, country, host domain and the active and status flags are copied. Other
            // item fields keep their defaults.
            VpnServerItem vpnServerItem = new VpnServerItem();
            vpnServerItem.setName(server.getName());
            vpnServerItem.setCountry(server.getCountry());
            vpnServerItem.setHostdomain(server.getHostdomain());

            vpnServerItem.setIsActive(server.getIsActive());
            vpnServerItem.setIsStatus(server.getIsStatus());
            serverItems.add(vpnServerItem);
        }
        if (seletedVpnServer != null){
            Log.d("devdebug", "ServerlistDialog: " +seletedVpnServer.getName());

            // Matches on host domain, not name. Only the first match is checked, and `return` ends
            // the constructor there. If no item matches, nothing is checked.
            for (VpnServerItem vpnServerItem : serverItems) {
                if (vpnServerItem.getHostdomain().equals(seletedVpnServer.getHostdomain())){
                    vpnServerItem.setChecked(true);
                    return;
                }
            }
        }
        else{
            // With no prior selection, the fixed first entry starts checked.
            serverItems.get(0).setChecked(true);
        }



    }

    protected ServerlistDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_serverlist);
        // Must follow `setContentView`, because binding looks the views up in the inflated layout.
        // Until then `btnClose` and `serverListView` are null.
        ButterKnife.bind(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The adapter exists only once `onCreate` has run, that is after `show()`, and `onClick`
        // relies on it.
        serverListViewAdapater = new ServerListViewAdapater(serverItems);
        serverListViewAdapater.setClickListener(new ServerListViewAdapater.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onClick();
            }
        });
        serverListView.setAdapter(serverListViewAdapater);
        serverListView.setSaveEnabled(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick(R.id.btn_close)
    void onClose() {
        this.dismiss();
    }

    void onClick() {
        // `serverlistDialogListener` must be assigned before any row is tapped. The adapter's
        // selected index is read as a position in `serverItems`.
        serverlistDialogListener.seletedItem(serverItems.get(serverListViewAdapater.getSelectedItem()));
        this.dismiss();
    }
}
