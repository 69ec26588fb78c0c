package com.syterio.android.main.network.body;

/**
 * Empties the cart of a company, reservation date and meal section.
 */
public class BodyCartEmpty {
    public int companyId;
    public String reserveDate;
    public int mealSection;
}
