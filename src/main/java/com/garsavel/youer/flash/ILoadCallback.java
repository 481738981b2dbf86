package com.garsavel.youer.flash;

/**
 * Callback handed to Onload.load; nothing in the app calls a member of it yet.
 */
public interface ILoadCallback {
}
