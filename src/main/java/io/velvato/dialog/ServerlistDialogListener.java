package io.velvato.dialog;

import io.velvato.adapter.data.VpnServerItem;

/**
 * Told which item was picked in ServerlistDialog.
 */
public interface ServerlistDialogListener {

    void seletedItem(VpnServerItem item);
}
