/*
 * Shows a list of VPN server items as rows with a name, an availability label, a country flag and
 * a check mark, and lets the user pick one usable server. The caller's list comes in through the
 * constructor and is read and changed in place. onCreateViewHolder inflates each row and keeps the
 * context. onBindViewHolder paints a row from its item's state. A click in the holder flips the
 * checked flags, records the position, tells the listener and redraws every row. The click handler
 * and onBindViewHolder share selectedItem, and setClickListener must be called before a usable row
 * is tapped.
 */
package io.velvato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravirel.android.R;

import io.velvato.adapter.data.VpnServerItem;

import java.util.List;

//RecyclerView 형태의 ServerList Adapter
public class ServerListViewAdapater extends RecyclerView.Adapter<ServerListViewAdapater.ServerListViewHolder> {

    /**
     * The caller's list itself is kept, not a copy. Checked flags are written straight onto its
     * items, so the caller sees the selection too.
     */
    private List<VpnServerItem> mData;
    private ItemClickListener mClickListener;
    private Context mContext;
    /**
     * Adapter position of the last chosen or checked row, or -1 before there is one. The click
     * handler uses it to uncheck the earlier row.
     */
    private int selectedItem = -1;

    public ServerListViewAdapater(List<VpnServerItem> mData) {
        this.mData = mData;
    }

    /**
     * The holder is an inner class, so its click handler can reach mData, selectedItem and
     * mClickListener on the adapter.
     */
    public class ServerListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView countryIconView;
        TextView serverNameView;
        ImageView isCheckedView;
        TextView serverStatus;

        ServerListViewHolder(View itemView) {
            super(itemView);
            countryIconView = itemView.findViewById(R.id.country);
            serverNameView = itemView.findViewById(R.id.server_name);
            isCheckedView = itemView.findViewById(R.id.icon_check);
            serverStatus = itemView.findViewById(R.id.server_status);

            // 서버 리스트 아이템 뷰를 클릭했을 때 수행할 작업
            itemView.setOnClickListener(this);
        }

        // 아이템 뷰를 클릭했을 때 수행할 작업
        @Override
        public void onClick(View v) {
            //점검중인 서버 || 비활성 서버 선택시 반응 없음
            if (mData.get(getAdapterPosition()).getIsActive() == 1 && mData.get(getAdapterPosition()).getIsStatus() == 1) {
                //이전 선택되어있는 아이템 상태 변경(false)
                if (selectedItem != -1) {
                    // This runs before the toggle below. If the same row is tapped twice, for
                    // example with selectedItem 2 and row 2 tapped, this line first clears item 2,
                    // then the check below finds it false and sets it true again, so the row stays
                    // selected.
                    mData.get(selectedItem).setChecked(false);
                }
                //현재 선택되어있는 아이템 상태 변경(isChecked=true(반대));
                if(mData.get(getAdapterPosition()).isChecked()){
                    // Reached only when the tapped item is checked but selectedItem did not point
                    // to it, so it was not cleared above.
                    mData.get(getAdapterPosition()).setChecked(false);
                }else {
                    mData.get(getAdapterPosition()).setChecked(true);
                }
                //선택 아이템 업데이트
                selectedItem = getAdapterPosition();
                // The listener gets the new position before the rows are redrawn, and
                // mClickListener has no fallback if it was never set.
                mClickListener.onItemClick(v, selectedItem);
                // A full refresh rebinds every row, so the earlier row loses its mark and the new
                // one gains it in a single pass.
                notifyDataSetChanged();
            }
        }
    }

    // Holder 클래스 생성
    @NonNull
    @Override
    public ServerListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is kept so onBindViewHolder can load flag drawables. It is taken again each
        // time a holder is created.
        mContext = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself.
        View serverlistviewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serverlist, parent, false);

        //recyclerview item 하나가 parent 너비 만큼 차지하도록 설정
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These parameters replace whatever the row layout declared, so each row spans the full
        // list width and wraps its height.
        serverlistviewItem.setLayoutParams(layoutParams);

        // view 객체를 holder 클래스로 전달
        return new ServerListViewHolder(serverlistviewItem);
    }

    // ServerListViewHolder onBindViewHolder 시 수행되는 작업
    @Override
    public void onBindViewHolder(@NonNull ServerListViewHolder holder, int position) {
        // position indexes mData directly, so the list must not shrink between a change and its
        // notify call.
        VpnServerItem currentVpnServerItem = mData.get(position);

        holder.serverNameView.setText(currentVpnServerItem.getName());
        if (currentVpnServerItem.isChecked()) {
            // Binding also records the position, so a list that arrives with an item already
            // checked gets that index stored once its row is drawn, and the next click can clear
            // it.
            selectedItem = position;
            holder.isCheckedView.setVisibility(View.VISIBLE);
            holder.serverNameView.setTextColor(Color.parseColor("#339bfe"));
        } else {
            holder.isCheckedView.setVisibility(View.GONE);
            holder.serverNameView.setTextColor(Color.parseColor("#000000"));
        }
        //점검중인 국가 || 비활성 서버
        if (currentVpnServerItem.getIsStatus() == 1 && currentVpnServerItem.getIsActive() == 1) {
            // The label uses the same test as onClick, with both flags equal to 1. Rows shown as
            // under maintenance are the same rows that ignore taps.
            holder.serverStatus.setText("사용가능");
        }else{
            holder.serverStatus.setText("점검중");
        }

        // The code is upper-cased first, so lower-case values still match. Codes not listed here
        // show no flag.
        switch (currentVpnServerItem.getCountry().toUpperCase()){
            case "IN":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_india));
                break;
            case "MY":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_malaysia));
                break;
            case "RU":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_russia));
                break;
            case "TH":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_thailand));
                break;
            case "TR":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_turkey));
                break;
            case "TW":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_taiwan));
                break;
            case "VN":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_vietnam));
                break;
            case "AU":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_australia));
                break;
            case "NZ":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_newzealand));
                break;
            // This is the only three-letter code, so it matches only the exact value "RSA" after
            // upper-casing.
            case "RSA":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_rsa));
                break;
            case "AE":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_uae));
                break;
            case "HK":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_hongkong));
                break;
            case "KR":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_korea));
                break;
            case "SG":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_singapore));
                break;
            case "JP":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_japan));
                break;
            case "CH":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_switzerland));
                break;
            case "DE":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_germany));
                break;
            case "GB":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_england));
                break;
            case "FR":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_france));
                break;
            case "IT":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_italy));
                break;
            case "NL":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_netherland));
                break;
            case "CN":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_china));
                break;
            case "IL":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_israel));
                break;
            case "SA":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_saudi));
                break;
            case "US":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_usa));
                break;
            case "EG":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_egypt));
                break;
            case "MA":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_morocco));
                break;
            case "AR":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_argentina));
                break;
            case "BR":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_brazil));
                break;
            case "CA":
                holder.countryIconView.setImageDrawable(mContext.getDrawable(R.drawable.m_flag_canada));
                break;
            default:
                // Views are recycled, so clearing the image stops a row with an unknown code from
                // showing the flag of an earlier row.
                holder.countryIconView.setImageDrawable(null);
                break;
        }
    }

    // Total number of rows
    @Override
    public int getItemCount() {
        // The count comes straight from the shared list. Items added or removed by the caller need
        // a notify call before the next layout.
        return mData.size();
    }

    //Server List item_click
    public interface ItemClickListener {
        /**
         * position is the adapter position of the tapped row, the same value just stored in
         * selectedItem.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Returns -1 until a usable row is tapped or a checked row is bound. After that it holds the
     * most recent such position, even if that item was later toggled off.
     */
    public int getSelectedItem(){
        return selectedItem;
    }
}
