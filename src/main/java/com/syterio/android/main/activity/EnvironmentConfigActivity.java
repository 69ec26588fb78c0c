/*
 * Lists the server environments held by AppConfig.env and lets the user switch the active one when
 * AppConfig reports debug mode. initView caches the shared Environment and the title of its
 * current entry and prepares the RecyclerView, and initData then attaches the adapter and the
 * click handler. A tap stores the choice through EnvConfigLoader. Only if that write succeeds is
 * the list refreshed and AppConfig told to apply the environment; otherwise the previous title is
 * put back.
 */
package com.syterio.android.main.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.syterio.android.business.AppConfig;
import com.syterio.android.business.baseproject.LonelyBaseActivity;
import com.syterio.android.business.controls.environment.EnvConfig;
import com.syterio.android.business.controls.environment.EnvConfigLoader;
import com.syterio.android.business.controls.environment.Environment;
import com.syterio.android.business.controls.recycler.CommonAdapter;
import com.syterio.android.business.controls.recycler.ItemDecoration;
import com.syterio.android.business.controls.recycler.ViewHolder;
import com.syterio.android.main.R;

import java.util.ArrayList;

/**
 * <p>环境切换</p>
 */

public class EnvironmentConfigActivity extends LonelyBaseActivity {

    private CommonAdapter commonAdapter;

    private Environment environment;
    /**
     * Title of the active entry. Each row's configTitle is compared with it to pick the selected
     * icon, and changeEnvConfig uses it to roll back a failed switch.
     */
    private String currEnvConfig;
    private RecyclerView mRecyclerView;

    @Override
    protected void setContentLayout() {
        setContentViewOption(R.layout.activity_environment_config, true, false);
    }

    @Override
    protected void initView() {
        setActivityTitle("环境切换");
        // This is the same Environment object AppConfig holds, so setCurrEnvironment below changes
        // it for every holder even before the change is saved.
        environment = AppConfig.env;
        currEnvConfig = environment.getCurrEnvironment();
        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemDecoration.Builder builder = new ItemDecoration.Builder()
                .setPositions(new long[]{0})
                .setDividerHeight(1)
                .setColor(getResources().getColor(R.color.colorGray33))
                .setMarginLeft(16.0f)
                .setMarginRight(16.0f);
        mRecyclerView.addItemDecoration(new ItemDecoration(builder));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter starts with an empty list, and notifyDataChanged fills it from the
        // environment's server URLs.
        mRecyclerView.setAdapter(commonAdapter = getCommonAdapter());
        commonAdapter.notifyDataChanged(environment.getServerURLs());

        commonAdapter.setOnItemClickListener(new com.syterio.android.business.controls.recycler.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                EnvConfig envConfig = environment.getServerURLs().get(position);
                // Outside debug mode, taps are ignored and the list is view-only.
                if (AppConfig.getInstance().getDebug()) {
                    changeEnvConfig(envConfig);
                }
            }
        });
    }

    private void changeEnvConfig(EnvConfig envConfig) {
        // The title is set before the write so that the Environment passed to writeEnvConfigXml
        // holds the new choice.
        environment.setCurrEnvironment(envConfig.configTitle);
        if (EnvConfigLoader.writeEnvConfigXml(environment)) {
            ToastUtils.showShort("请求地址切换到" + environment.getCurrEnvironment() + "环境");
            commonAdapter.notifyDataChanged(environment.getServerURLs());
            currEnvConfig = environment.getCurrEnvironment();
            // AppConfig receives the Application rather than this activity as the context for
            // applying the new environment.
            AppConfig.getInstance().ChangeEnvironment(environment,getApplication());
        } else {
            // The switch was not applied, so the shared environment keeps the active entry.
            environment.setCurrEnvironment(currEnvConfig);
            ToastUtils.showShort("请求地址切换失败！");
        }
    }


    @NonNull
    private CommonAdapter<EnvConfig> getCommonAdapter() {
        return new CommonAdapter<EnvConfig>(getBaseContext(), R.layout.item_environment_config, new ArrayList<>()) {
            @Override
            protected void convert(ViewHolder holder, EnvConfig item, int position) {
                holder.setText(R.id.ip, item.configValue);
                holder.setText(R.id.env_text, item.configTitle);
                // A row gets the pressed icon when its title equals currEnvConfig, so duplicate
                // titles would all be marked.
                if (currEnvConfig.equals(item.configTitle)){
                    holder.setImageResource(R.id.image,R.mipmap.icon_select_press);
                }else {
                    holder.setImageResource(R.id.image,R.mipmap.icon_select_normal);
                }
            }
        };
    }
}
