/*
 * Shows a business's description and logo for the page described by a BodyBusinessMenu.
 * getInstance stores the body in the arguments under comm_key, and loadIntent reads it back.
 * loadDataByNetwork sends its company, date, meal section and business ids to the menu request.
 * The untyped response is turned into JSON and parsed again so that its businessInfo object can be
 * mapped to ModelBusiness.
 */
package com.syterio.android.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syterio.android.business.baseproject.LonelyBaseFragment;
import com.syterio.android.business.network.ApiCallBack;
import com.syterio.android.business.network.body.BodyBusinessMenu;
import com.syterio.android.business.network.model.ModelBusiness;
import com.syterio.android.business.util.GlideUtils;
import com.syterio.android.main.R;
import com.syterio.android.main.network.HttpUtils;

public class BusinessInfoFragment extends LonelyBaseFragment {

    TextView tvDesc;

    BodyBusinessMenu bodyBusinessMenu;

    /**
     * Use this instead of the constructor, so the body stays in the arguments bundle when the
     * fragment is recreated.
     */
    public static BusinessInfoFragment getInstance(BodyBusinessMenu bodyBusinessMenu) {
        BusinessInfoFragment businessInfoFragment = new BusinessInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("comm_key",bodyBusinessMenu);
        businessInfoFragment.setArguments(bundle);
        return businessInfoFragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.main_fragment_bussiness_info;
    }

    @Override
    protected void initView(View rootView) {
        tvDesc = rootView.findViewById(R.id.tvDesc);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadIntent() {
        super.loadIntent();
        if(getArguments()!=null){
            bodyBusinessMenu = (BodyBusinessMenu) getArguments().getSerializable("comm_key");
        }
    }

    @Override
    protected void loadDataByNetwork() {
        super.loadDataByNetwork();
        HttpUtils.businessMenuList(bodyBusinessMenu.companyId,bodyBusinessMenu.reserveDate,bodyBusinessMenu.mealSection,bodyBusinessMenu.businessId).subscribe(new ApiCallBack<Object>(getContext()) {
            @Override
            public void onNext(Object o) {
                // The response arrives as a plain Object, so it is written to JSON and parsed
                // again to reach its members by name.
                String json = new Gson().toJson(o);
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                System.out.println();
                createData(jsonObject);
            }
        });
    }

    private void createData(JsonObject jsonObject) {
        // Only the businessInfo member is mapped; no other member of the response is read here.
        ModelBusiness businessInfo = new Gson().fromJson(jsonObject.getAsJsonObject("businessInfo"), ModelBusiness.class);
        tvDesc.setText(businessInfo.business_info);

        // The logo view is looked up in rootView at this point rather than kept in a field.
        GlideUtils.loadBySize(currentActivity,businessInfo.business_logo,(ImageView) rootView.findViewById(R.id.imgLogo));
    }
}
