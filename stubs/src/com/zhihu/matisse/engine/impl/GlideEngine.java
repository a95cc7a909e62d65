/*
 * Stand-in for Zhihu Matisse's GlideEngine (not served by Maven): the engine the app passes to
 * SelectionCreator.imageEngine; with the system picker there is nothing for it to load.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
