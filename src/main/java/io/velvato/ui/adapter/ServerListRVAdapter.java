/*
 * Fills a list of server rows, each showing the server's name, its protocol and one or two country
 * flags, with a distinct background for the selected server. countryCodeToImage maps a country
 * code string to the flag drawable. Tapping a row hands that row's Server to the listener given at
 * construction. The list passed in is used directly, so changes to it appear once the adapter is
 * notified.
 */
package io.velvato.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravirel.android.R;

import io.velvato.model.Server;

import java.util.ArrayList;

public class ServerListRVAdapter extends RecyclerView.Adapter<ServerListRVAdapter.MyViewHolder> {

    /**
     *点击事件监听
     */
    public interface OnServerClickListener {
        void onItemClick(Server servers);
    }
    private Context mContext;
    private ArrayList<Server> serverLists;
    private OnServerClickListener listener;
    /**
     * 点击事件监听抽象类
     */
    public abstract static class MyClickListener extends OnMultiClickListener {

        /**
         * 自定义需要监听的事件方法
         *
         * @param position 下标
         * @param v        控件
         */
        public abstract void myBtnOnClick(int position, View v);
        @Override
        public void onMultiClick(View v) {
            // The view's tag must hold an Integer position, or this cast throws.
            int position = (int) v.getTag();
            myBtnOnClick(position, v);
        }
    }
    private MyClickListener _mListener;

    public ServerListRVAdapter(ArrayList<Server> serverLists, Context context, OnServerClickListener listener ) {
        // Kept, not copied; the adapter reads whatever the caller's list holds at bind time.
        this.serverLists = serverLists;
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.server_list_view,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.serverCountry.setText(serverLists.get(position).getName());
        holder.serverProtocol.setText(serverLists.get(position).getProtocol());
        // two concatenated two-letter codes show two flags
        if (serverLists.get(position).getCountry().length() > 3) {
            String countryCodes = serverLists.get(position).getCountry();
            String countryCode = countryCodes.substring(0,2);
            holder.serverIcon.setImageDrawable(countryCodeToImage(countryCode));
            countryCode = countryCodes.substring(2,4);
            holder.serverIcon2.setImageDrawable(countryCodeToImage(countryCode));
            // Visibility is set in both branches, so a rebound holder never keeps a second flag
            // left over from its earlier server.
            holder.serverIcon2.setVisibility(View.VISIBLE);
        } else {
            holder.serverIcon.setImageDrawable(countryCodeToImage(serverLists.get(position).getCountry()));
            holder.serverIcon2.setVisibility(View.GONE);
        }
        // Both backgrounds are set explicitly for the same reason; the highlight follows only the
        // Server's isSelected value at bind time.
        if (serverLists.get(position).isSelected()) {
            holder.serverItemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.selected_server_style));
        } else {
            holder.serverItemLayout.setBackgroundDrawable(mContext.getDrawable(R.drawable.server_style));
        }

        //绑定单击事件
        holder.bind(serverLists.get(position), listener);
    }

    /**
     * A String switch compares with equals, so matching is exact and case-sensitive. "US" and any
     * unlisted code fall to default, which returns the same flag as "kr". A null code makes the
     * switch throw NullPointerException.
     */
    public Drawable countryCodeToImage(String countryCode) {
        switch (countryCode) {
            case "ar":
                return this.mContext.getDrawable(R.drawable.m_flag_argentina);
            case "ae":
                return this.mContext.getDrawable(R.drawable.m_flag_uae);
            case "au":
                return this.mContext.getDrawable(R.drawable.m_flag_australia);
            case "br":
                return this.mContext.getDrawable(R.drawable.m_flag_brazil);
            case "ca":
                return this.mContext.getDrawable(R.drawable.m_flag_canada);
            case "ch":
                return this.mContext.getDrawable(R.drawable.m_flag_switzerland);
            case "cn":
                return this.mContext.getDrawable(R.drawable.m_flag_china);
            case "de":
                return this.mContext.getDrawable(R.drawable.m_flag_germany);
            case "eg":
                return this.mContext.getDrawable(R.drawable.m_flag_egypt);
            case "fr":
                return this.mContext.getDrawable(R.drawable.m_flag_france);
            case "gb":
                return this.mContext.getDrawable(R.drawable.m_flag_england);
            case "hk":
                return this.mContext.getDrawable(R.drawable.m_flag_hongkong);
                case "il":
                return this.mContext.getDrawable(R.drawable.m_flag_israel);
            case "it":
                return this.mContext.getDrawable(R.drawable.m_flag_italy);
            case "in":
                return this.mContext.getDrawable(R.drawable.m_flag_india);
            case "jp":
                return this.mContext.getDrawable(R.drawable.m_flag_japan);
            case "kr":
                return this.mContext.getDrawable(R.drawable.m_flag_korea);
            case "my":
                return this.mContext.getDrawable(R.drawable.m_flag_malaysia);
            case "ma":
                return this.mContext.getDrawable(R.drawable.m_flag_morocco);
            case "nl":
                return this.mContext.getDrawable(R.drawable.m_flag_netherland);
            case "nz":
                return this.mContext.getDrawable(R.drawable.m_flag_newzealand);
            case "ru":
                return this.mContext.getDrawable(R.drawable.m_flag_russia);
            case "sa":
                return this.mContext.getDrawable(R.drawable.m_flag_saudi);
            case "sg":
                return this.mContext.getDrawable(R.drawable.m_flag_singapore);
            case "tr":
                return this.mContext.getDrawable(R.drawable.m_flag_turkey);
            case "tw":
                return this.mContext.getDrawable(R.drawable.m_flag_taiwan);
            case "th":
                return this.mContext.getDrawable(R.drawable.m_flag_thailand);
            case "us":
                return this.mContext.getDrawable(R.drawable.m_flag_usa);
            case "vn":
                return this.mContext.getDrawable(R.drawable.m_flag_vietnam);
            // The only three-letter case, reached through the single-flag branch of
            // onBindViewHolder.
            case "rsa":
                return this.mContext.getDrawable(R.drawable.m_flag_rsa);
            default:
                return this.mContext.getDrawable(R.drawable.m_flag_korea);
        }
    }

    @Override
    public int getItemCount() {
        return serverLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout serverItemLayout;
        ImageView serverIcon,serverIcon2;
        TextView serverCountry;
        TextView serverProtocol;
        public MyViewHolder(View itemView) {
            super(itemView);
            serverItemLayout = itemView.findViewById(R.id.serverItemLayout);
            serverIcon = itemView.findViewById(R.id.iconImg);
            serverIcon2 = itemView.findViewById(R.id.iv_flag2);
            serverCountry = itemView.findViewById(R.id.countryTv);
            serverProtocol = itemView.findViewById(R.id.tv_protocol);
        }

        /**
         * The listener receives the Server captured when this holder was last bound.
         */
        public void bind(final Server servers, final OnServerClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(servers);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused for a different
        // position.
        return position;
    }
}
