/*
 * Abstract HostInterface wrapper in which each method defined here forwards its arguments and
 * return value unchanged to the wrapped host, so subclasses override only the calls they need to
 * change.
 */
package com.htc.widget.clockwidget;

import com.htc.gl.Instance;
import com.htc.home.HostInterface;
import com.htc.home.Scene;

public abstract class HostWrap implements HostInterface {
	/**
	 * Assigned once in the constructor. A null host causes a NullPointerException on the first
	 * forwarded call.
	 */
	HostInterface mHost;

	public HostWrap(HostInterface host) {
		mHost = host;
	}

	public void attach3DObject(Instance obj) {
		mHost.attach3DObject(obj);
	}

	public void detach3DObject(Instance obj) {
		mHost.detach3DObject(obj);
	}

	public Scene getCurrentScene() {
		return mHost.getCurrentScene();
	}

	public void requestPlayAnimation(String id, int loop) {
		mHost.requestPlayAnimation(id, loop);
	}

	public void requestRender() {
		mHost.requestRender();
	}

	public boolean requestShowWeatherWallpaper(int threadID, int pkgID, int obj3D, int texture, int effect) {
		return mHost.requestShowWeatherWallpaper(threadID, pkgID, obj3D, texture, effect);
	}

	public void requestStopRender() {
		mHost.requestStopRender();
	}
}
