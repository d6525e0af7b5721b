/*
 * Passes the outcome of a Glide request to one of two ConfirmPositive callbacks and logs failures
 * through KievanLog.error.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;

public class GlideRequestListener<Drawable> implements RequestListener<Drawable> {
    private final ConfirmPositive failed;
    private final ConfirmPositive ready;

    public GlideRequestListener(ConfirmPositive failed, ConfirmPositive ready) {
        this.failed = failed;
        this.ready = ready;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // The failure callback runs before logging. Returning false lets Glide carry on with its
        // own error handling on the target.
        failed.onPositive();
        KievanLog.error("Error loading image " + e);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Returning false leaves Glide to put the resource into the target as usual.
        ready.onPositive();
        return false;
    }
}
