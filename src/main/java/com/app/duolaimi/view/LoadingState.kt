/*
 * Display states that LoadingView.setLoadingState switches between.
 */
package com.app.duolaimi.view

enum class LoadingState{
    LOADING,
    EMPTY,
    SUCCESS;
}
