package com.htc.home;

/**
 * Plain stand-in for the host's current 3D scene (the host is not in this repo). HostWrap only
 * passes it on, so it holds nothing.
 */
public class Scene {
}
