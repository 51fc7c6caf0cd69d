// Stand-in for Kochava's standard event types (the attribution SDK is not served).
package com.kochava.android.tracker;

public enum EventType {
    LevelComplete,
    Purchase
}
