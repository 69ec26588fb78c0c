/*
 * Online order list response holding summary stats, detail rows, businesses and lookup maps.
 */
package com.syterio.android.order.network.model;

import com.syterio.android.business.network.model.ModelBusiness;

import java.util.ArrayList;
import java.util.Map;

public class ModelOrderOnline {
    public ModelOrderState statData;
    public ArrayList<ModelOrderOnlineDetail> detailData;
    public ArrayList<ModelBusiness> businessData;
    /**
     * These maps are keyed by integer id for businesses and meal sections, but by string for
     * departments.
     */
    public Map<Integer, String> initBusinessList;
    public Map<Integer, String> initMealSection;
    public Map<String, String> initDepartmentList;

}
