package com.syterio.android.main.network.model;

/**
 * A menu category of a canteen.
 */
public class ModelCategory {
    public String id;
    public String name;

    public ModelCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
