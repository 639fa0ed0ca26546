/*
 * Immutable bundle of a provider id, title, description, a HomeLaunchTarget and an item list;
 * items is a raw ArrayList kept by reference, so later changes to the caller's list show through
 * here.
 */
package app.watchnext;

import java.util.ArrayList;

import app.playback.HomeLaunchTarget;

public final class ResumeRequest {
    public final String providerId;
    public final String title;
    public final String description;
    public final HomeLaunchTarget intentBuilder;
    public final ArrayList items;

    public ResumeRequest(
            String providerId,
            String title,
            String description,
            HomeLaunchTarget intentBuilder,
            ArrayList items
    ) {
        this.providerId = providerId;
        this.title = title;
        this.description = description;
        this.intentBuilder = intentBuilder;
        this.items = items;
    }
}
