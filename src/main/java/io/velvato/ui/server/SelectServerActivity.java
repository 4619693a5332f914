/*
 * Shows the server list in a RecyclerView and lets the user pick one. A tap first stops whichever
 * VPN connection is active. It then marks the matching entries in the shared Utils.ServerList as
 * selected, stores the pick in Utils.selectedServer and closes the screen. Before the adapter is
 * built, entry zero of that list is relabelled as the automatic choice.
 */
package io.velvato.ui.server;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravirel.android.R;

import de.blinkt.openvpn.core.OpenVPNThread;

import io.velvato.logic.VpnStateService;
import io.velvato.model.Server;
import io.velvato.ui.adapter.ServerListRVAdapter;
import io.velvato.utils.Utils;

public class SelectServerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_server);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Assumes Utils.ServerList holds at least one entry, since an empty list throws here. The
        // first entry is rewritten each time this screen opens: its protocol is cleared and it
        // gets the localised automatic-server name.
        Utils.ServerList.get(0).setProtocol("");
        Utils.ServerList.get(0).setName(getString(R.string.text_auto_server));

        ServerListRVAdapter serverListRV = new ServerListRVAdapter(Utils.ServerList, getApplicationContext(), new ServerListRVAdapter.OnServerClickListener() {
            @Override
            public void onItemClick(Server item) {
                // An active IKEv2 session is checked first, and the OpenVPN flag is consulted only
                // when that session is not connected, so at most one of the two stop calls runs.
                if(Utils.ikev2Service.getState() == VpnStateService.State.CONNECTED){
                    Utils.ikev2Service.disconnect();
                }
                else if(Utils.IS_CONNECTED){
                    OpenVPNThread.stop();
                }

                // Selection matches by name rather than identity, so every entry sharing the
                // tapped name is marked selected and all others are cleared.
                for(int i=0;i<Utils.ServerList.size();i++){
                    if(item.getName().equals(Utils.ServerList.get(i).getName())){
                        Utils.ServerList.get(i).setSelected(true);
                    }
                    else
                        Utils.ServerList.get(i).setSelected(false);
                }
                Utils.selectedServer = item;
                finish();
            }
        });

        RecyclerView rvServerlist = findViewById(R.id.rv_server);
        rvServerlist.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvServerlist.setAdapter(serverListRV);

    }

}
