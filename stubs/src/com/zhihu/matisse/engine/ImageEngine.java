/*
 * Stand-in for Zhihu Matisse's ImageEngine (not served by Maven): the type of the engine handed to
 * SelectionCreator.imageEngine. The system picker draws its own thumbnails, so it has no members.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
