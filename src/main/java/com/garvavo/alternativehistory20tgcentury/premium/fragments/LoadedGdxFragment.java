/*
 * Hosts a libGDX application inside a fragment, running a GdxLoaded listener created from a stored
 * or host context. The initializeForView override builds graphics, input, audio, files, net and
 * clipboard from that context. It installs all of them into the process-wide Gdx statics and
 * returns the graphics view for the fragment to show. resetGdxLoaded disposes the listener and
 * clears it. Because the statics are overwritten on every view creation, the most recently created
 * fragment drives all Gdx calls.
 */
package com.garvavo.alternativehistory20tgcentury.premium.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.garvavo.alternativehistory20tgcentury.libgdx.core.GdxLoaded;

import java.lang.reflect.Method;

public class LoadedGdxFragment extends AndroidFragmentApplication {

    private GdxLoaded gdxLoaded;
    /**
     * Context used for all backend subsystems. Set by the one-argument constructor, otherwise
     * filled from the host in onCreateView.
     */
    private Context mContext;

    /**
     * Needed by the framework when it recreates the fragment. In that case mContext is taken from
     * the host when the view is created.
     */
    public LoadedGdxFragment() {
    }

    public LoadedGdxFragment(Context context) {
        mContext = context;
    }

    /**
     * Returns the constructor-supplied context. With the no-argument constructor this falls back
     * to the host's context.
     */
    @Override
    public Context getContext() {
        return mContext != null ? mContext : super.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the context before the subsystems are built, since initializeForView relies on
        // mContext being non-null.
        if (mContext == null) mContext = super.getContext();
        gdxLoaded = new GdxLoaded(mContext);
        // The one-argument libGDX overload supplies a default configuration and reaches the
        // two-argument override below.
        return initializeForView(gdxLoaded);
    }

    public GdxLoaded getGdxLoaded() {
        return gdxLoaded;
    }

    /**
     * Valid only once after onCreateView: the listener is dereferenced before being cleared, so it
     * must be non-null.
     */
    public void resetGdxLoaded() {
        gdxLoaded.dispose();
        gdxLoaded = null;
    }

    @Override
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        if (getVersion() < 9) {
            throw new GdxRuntimeException("LibGDX requires Android API Level 9 or later.");
        }
        setApplicationLogger(new AndroidApplicationLogger());

        // Falls back to FillResolutionStrategy when the configuration gives no resolution
        // strategy.
        graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
        // Input is tied to a new View built from mContext rather than to the graphics view.
        input = createInput(this, mContext, new View(mContext), config);
        audio = createAudio(mContext, config);
        files = createFiles();
        net = new AndroidNet(this, config);
        this.listener = listener;
        this.clipboard = new AndroidClipboard(mContext);

        // Add a specialized audio lifecycle listener
        addLifecycleListener(new LifecycleListener() {

            @Override
            public void resume() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void dispose() {
                // Audio is released only on dispose; pause and resume leave it untouched.
                audio.dispose();
            }
        });

        // Assigning these statics makes this fragment's subsystems the global ones for all Gdx
        // calls.
        Gdx.app = this;
        Gdx.input = this.getInput();
        Gdx.audio = this.getAudio();
        Gdx.files = this.getFiles();
        Gdx.graphics = this.getGraphics();
        Gdx.net = this.getNet();

        createWakeLock(config.useWakelock);
        useImmersiveMode(config.useImmersiveMode);

        // The visibility listener is created by reflection from the backend class and only on API
        // 19 and later with immersive mode on. Any failure is logged and view creation continues.
        if(config.useImmersiveMode && getVersion() >= 19) {
            try{
                Class<?> clazz = Class.forName("com.badlogic.gdx.backends.android.AndroidVisibilityListener");
                Object visibilityListener = clazz.newInstance();

                Method m = clazz.getDeclaredMethod("createListener", AndroidApplicationBase.class);
                m.invoke(visibilityListener, this);

            } catch (Exception e) {
                log("AndroidApplication", "Failed to create AndroidVisibilityListener", e);
            }
        }

        return graphics.getView();
    }
}
