package com.syterio.android.main.network.model;

/**
 * A company announcement.
 */
public class ModelAnnouncement {
    public String content;
}
