/*
 * Static factory giving each team operation interface its implementation, building a new instance
 * on every call, so instances from separate calls do not share the callback and tag fields those
 * implementations keep.
 */
package me.renrofen.libdata.e.a.team;

import android.content.Context;

public class TeamServiceFactory {
    public static TeamBroadcastService createBroadcastService(Context context) {
        return new TeamBroadcastServiceImpl(context);
    }

    public static TeamJoiner createJoiner(Context context) {
        return new TeamJoinerImpl(context);
    }

    public static TeamUpdater createUpdater(Context context) {
        return new TeamUpdaterImpl(context);
    }

    public static TeamUserAdder createUserAdder(Context context) {
        return new TeamUserAdderImpl(context);
    }

    /**
     * The TeamRemover is backed by a TeamUserUpdater instance.
     */
    public static TeamRemover createRemover(Context context) {
        return new TeamUserUpdater(context);
    }
}
