package com.syterio.android.main.network.model;

/**
 * Result of a take-meal code check; success or failure is told by the response code alone.
 */
public class ModelCodeResult {
}
