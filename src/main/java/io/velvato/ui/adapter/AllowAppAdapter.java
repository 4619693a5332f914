/*
 * Shows launcher apps as rows with a name, an icon and a checkbox, and narrows the rows by a name
 * search. Ticking or unticking a box updates the matching entry in Utils.appList and keeps the
 * database in step: an unticked app gets a stored row, and a ticked one has its row removed.
 * appList is the displayed list, and the filter rewrites it. appListFull keeps the contents seen
 * at construction and is the source every search starts from.
 */
package io.velvato.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravirel.android.R;

import io.velvato.model.Apps;
import io.velvato.sqlite.SQLiteDBHelper;
import io.velvato.utils.Utils;

import java.util.ArrayList;

public class AllowAppAdapter extends RecyclerView.Adapter<AllowAppAdapter.MyViewHolder> implements Filterable {

    /**
     * 点击事件监听
     */
    public interface OnServerClickListener {
        void onItemClick(Apps apps);
    }

    private Context mContext;
    private ArrayList<Apps> appList;
    private ArrayList<Apps> appListFull;
    SQLiteDBHelper helper;

    private AllowAppAdapter.OnServerClickListener listener;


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
            // The view's tag must hold an Integer position; a missing tag or a tag of another type
            // makes this cast throw.
            int position = (int) v.getTag();
            myBtnOnClick(position, v);
        }
    }

    private AllowAppAdapter.MyClickListener _mListener;

    public AllowAppAdapter(ArrayList<Apps> appList, Context context, AllowAppAdapter.OnServerClickListener listener) {
        // The caller's list is kept, not copied, so when publishResults clears and refills it, the
        // caller's list changes too.
        this.appList = appList;
        this.mContext = context;
        this.listener = listener;
        helper = new SQLiteDBHelper(context);
        // A separate copy, so clearing appList during a search never loses apps that a later
        // search must find again.
        this.appListFull = new ArrayList<>(appList);

    }


    @Override
    public AllowAppAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_list_view, parent, false);
        return new AllowAppAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllowAppAdapter.MyViewHolder holder, int position) {

        holder.tvAllow.setText(appList.get(position).getName());
        holder.ivAllow.setImageDrawable(appList.get(position).getAppIcon());

        // The listener is attached before setChecked below. If the recycled box's state changes,
        // this position's new listener fires and writes the value the app already holds. The
        // checkExist guards keep that from adding or removing a row twice.
        holder.ckAllow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Utils.appList.get(position).setAllowed(isChecked);
                // Unticked means not allowed, so the app is stored; the checkExist test keeps a
                // second row for the same package and name from being written.
                if (!isChecked) {
                    if(!helper.checkExist(Utils.appList.get(position).getPackageName(),Utils.appList.get(position).getName())){
                        helper.saveAllowedApp(Utils.appList.get(position));
                    }

                } else {
                    // Ticked means allowed, so any stored row for this package and name pair is
                    // deleted.
                    if(helper.checkExist(Utils.appList.get(position).getPackageName(),Utils.appList.get(position).getName())){
                        helper.deleteApps(Utils.appList.get(position).getPackageName(),Utils.appList.get(position).getName());
                    }
                }
            }
        });
        holder.ckAllow.setChecked(Utils.appList.get(position).getAllowed());
        holder.bind(appList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout allowLayout;
        TextView tvAllow;
        ImageView ivAllow;
        CheckBox ckAllow;

        public MyViewHolder(View itemView) {
            super(itemView);
            allowLayout = itemView.findViewById(R.id.allowLayout);
            tvAllow = itemView.findViewById(R.id.tv_allow);
            ivAllow = itemView.findViewById(R.id.iv_allow);
            ckAllow = itemView.findViewById(R.id.ck_allow);
        }

        public void bind(final  Apps apps, final AllowAppAdapter.OnServerClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(apps);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type keeps RecyclerView from handing a holder bound
        // at one position to another position.
        return position;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<Apps> filteredList = new ArrayList<>();
            // A null or empty query shows the whole saved list again.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(appListFull);
            } else {
                // Matching is a case-insensitive substring test on the name. The query " Ma "
                // becomes "ma", which matches "Maps" and "Gmail". A query of only spaces trims to
                // "" and matches every app.
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for (Apps item : appListFull) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread once performFiltering finishes; the displayed list is
            // replaced in place and every row is rebound.
            appList.clear();
            appList.addAll((ArrayList<Apps>) filterResults.values);
            notifyDataSetChanged();

        }
    };
}
