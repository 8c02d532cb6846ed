package com.iflytek.ys.core.resultlistener;

/**
 * A ResultListener given by SDK users (the upload's listener).
 */
public interface IResultListener<Result> extends ResultListener<Result> {
}
