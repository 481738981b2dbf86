/*
 * Stand-in for com.ethanhua:skeleton's SkeletonScreen (not served): the app only names the type
 * (a field and a parameter that is always null), so this is the interface alone.
 */
package com.ethanhua.skeleton;

/** A loading placeholder shown over a view until its data arrives. */
public interface SkeletonScreen {
    void show();

    void hide();
}
