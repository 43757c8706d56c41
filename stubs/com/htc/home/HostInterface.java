/*
 * Declares host calls only; nothing here implements them.
 */
package com.htc.home;

import com.htc.gl.Instance;

import java.util.Properties;

/**
 * Plain stand-in for the host's side of a widget (the host is not in this repo): the widget's
 * stored settings and the render calls of the host's 3D scene.
 */
public interface HostInterface {
    Properties load();

    boolean store(Properties props);

    void attach3DObject(Instance obj);

    void detach3DObject(Instance obj);

    Scene getCurrentScene();

    void requestPlayAnimation(String id, int loop);

    void requestRender();

    boolean requestShowWeatherWallpaper(int threadID, int pkgID, int obj3D, int texture, int effect);

    void requestStopRender();
}
