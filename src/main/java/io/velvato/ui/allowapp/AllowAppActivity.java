/*
 * Screen that lists launchable apps with checkboxes for choosing which are allowed; the database
 * records the unticked ones. Each resume rebuilds Utils.appList from the package manager, marks
 * apps found in the database as not allowed, sorts them and attaches a fresh AllowAppAdapter. The
 * header button toggles every app at once, and the search box filters the adapter. helper and
 * allowAppAdapter are first assigned in initRecyclerView, so the button and the search box depend
 * on that having run.
 */
package io.velvato.ui.allowapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravirel.android.R;

import io.velvato.model.Apps;
import io.velvato.sqlite.SQLiteDBHelper;
import io.velvato.ui.BaseActivity;
import io.velvato.ui.adapter.AllowAppAdapter;
import io.velvato.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllowAppActivity extends BaseActivity {

    private AllowAppAdapter allowAppAdapter;
    SQLiteDBHelper helper;
    /**
     * Created during field initialisation on the main thread, so the tasks posted to it run on the
     * main thread.
     */
    Handler handler = new Handler();
    private TextView tvSelect;
    /**
     * When true, the next tap on the header button marks every app allowed; when false, it marks
     * every app not allowed.
     */
    private boolean isSelect = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_allow_app;
    }

    @Override
    protected Context getContext() {
        return AllowAppActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allow_app);
        showLoding();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt 200 ms after every resume, so returning to this screen re-reads both
        // the installed apps and the database.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initRecyclerView();
            }
        }, 200);
    }

    public void showLoding() {
        loading.show();
    }

    public void hideLoding() {
        loading.dismiss();
    }

    void initUI() {
        tvSelect = findViewById(R.id.tv_select_all);
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectApp();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EditText editText = findViewById(R.id.et_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously; the adapter replaces its displayed list when the
                // result is published.
                allowAppAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void selectApp() {
        // Allowing all: every flag is set to true, the store is emptied, and the button then
        // offers to deselect.
        if (isSelect) {
            for (int i = 0; i < Utils.appList.size(); i++) {
                Utils.appList.get(i).setAllowed(true);
            }
            helper.deleteAllApps();
            tvSelect.setText(getString(R.string.str_deselect));
        } else {
            // Disallowing all: the store is emptied first, then each app is flagged and saved
            // once.
            helper.deleteAllApps();
            for (int i = 0; i < Utils.appList.size(); i++) {
                Utils.appList.get(i).setAllowed(false);
                helper.saveAllowedApp(Utils.appList.get(i));
            }
            tvSelect.setText(getString(R.string.str_select_all));
        }
        // Rebinding calls setChecked on the visible rows and fires their listeners; their
        // checkExist tests find the store already matches, so no further rows change.
        allowAppAdapter.notifyDataSetChanged();
        isSelect = !isSelect;
    }

    void initRecyclerView() {
        Utils.appList = new ArrayList<Apps>();
        helper = new SQLiteDBHelper(getApplicationContext());
        Utils.allowedAppList = helper.getALlApps();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities that answer MAIN with the LAUNCHER category are listed; an app with
        // several such activities appears once per activity.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        boolean allowed = true;
        int num = 0;
        for (ResolveInfo resolveInfo : activities) {
            Drawable appIcon = resolveInfo.loadIcon(packageManager);
            String appName = resolveInfo.loadLabel(packageManager).toString();
            // An app with an empty label is left out; the scan goes on with the next one.
            if (appName.equals("")) {
                continue;
            }
            if (Utils.allowedAppList != null) {
                for (int i = 0; i < Utils.allowedAppList.size(); i++) {
                    // An app counts as not allowed only when both its package name and its label
                    // equal a stored row; the break keeps num from growing more than once per app.
                    if (resolveInfo.activityInfo.packageName.equals(Utils.allowedAppList.get(i).getPackageName())) {
                        if(appName.equals(Utils.allowedAppList.get(i).getName())) {
                            allowed = false;
                            num = num + 1;
                            break;
                        }
                    }
                }
            }
            Utils.appList.add(new Apps(appName, appIcon, resolveInfo.activityInfo.packageName, allowed));
            // Reset for each app, so a match for one app does not carry over to the next.
            allowed = true;
        }
        // num counts the apps that are not allowed. With 10 apps listed and 3 or 0 stored, 10 >
        // num, so some app is allowed and the button offers to deselect. Only when all 10 are
        // stored, or the list is empty, does it offer select all.
        if (Utils.appList.size() > num) {
            tvSelect.setText(getString(R.string.str_deselect));
            isSelect = false;
        } else {
            tvSelect.setText(getString(R.string.str_select_all));
            isSelect = true;
        }
        Collections.sort(Utils.appList, new Comparator<Apps>() {
            @Override
            public int compare(Apps lhs, Apps rhs) {
                // String.compareTo is case-sensitive, so "Zoom" sorts before "apple".
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // The adapter receives Utils.appList itself, so its filter rewrites that shared list in
        // place.
        allowAppAdapter = new AllowAppAdapter(Utils.appList, getApplicationContext(), new AllowAppAdapter.OnServerClickListener() {
            @Override
            public void onItemClick(Apps apps) {

            }
        });
        RecyclerView rv_allowed_apps = findViewById(R.id.rv_apps);
        rv_allowed_apps.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        rv_allowed_apps.setAdapter(allowAppAdapter);
        allowAppAdapter.notifyDataSetChanged();
        hideLoding();

    }



    private boolean isSystemPackage(ResolveInfo resolveInfo) {
        // True when the FLAG_SYSTEM bit is set in the application's flags.
        return ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
}
