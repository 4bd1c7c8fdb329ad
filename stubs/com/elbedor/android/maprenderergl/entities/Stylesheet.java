// Stand-in for the native map renderer's style reference (not served).
package com.elbedor.android.maprenderergl.entities;

public class Stylesheet {
    private final String name;
    private final long createdAt;

    public Stylesheet(String name, long createdAt) {
        this.name = name;
        this.createdAt = createdAt;
    }

    public String getName() { return name; }
    public long getCreatedAt() { return createdAt; }

    @Override
    public String toString() {
        return name + "_" + createdAt;
    }
}
