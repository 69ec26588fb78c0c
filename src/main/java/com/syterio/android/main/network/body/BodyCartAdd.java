package com.syterio.android.main.network.body;

/**
 * Adds one dish to the cart of a company, reservation date and meal section.
 */
public class BodyCartAdd {
    public int companyId;
    public String reserveDate;
    public int mealSection;
    public int cookId;
    public int menuId;
    public int num;
}
