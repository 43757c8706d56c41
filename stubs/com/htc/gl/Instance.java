package com.htc.gl;

/**
 * Plain stand-in for the host's 3D scene object (the host is not in this repo). HostWrap only
 * passes it on, so it holds nothing.
 */
public class Instance {
}
