package com.syterio.android.main.network.model;

/**
 * A meal section (1 breakfast, 2 lunch, 3 dinner, …) and its name.
 */
public class ModelMealSection {
    public int id;
    public String meal;

    public ModelMealSection(int id, String meal) {
        this.id = id;
        this.meal = meal;
    }
}
