package com.google.firebase.components;

/**
 * Stand-in for Firebase's component container, which factories are handed.
 */
public interface b {
}
