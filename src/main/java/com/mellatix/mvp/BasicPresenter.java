/*
 * Base presenter that keeps the view given at construction in mView for subclasses to call.
 */
package com.mellatix.mvp;

/**
 * presenter基类
 * 将view的引用传递给Presenter
 */
public class BasicPresenter<T extends BasicView> {

    protected T mView;

    public BasicPresenter(T baseView) {
        this.mView = baseView;
    }

}
