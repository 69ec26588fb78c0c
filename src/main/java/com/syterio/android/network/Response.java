/*
 * Generic outer wrapper for API replies; isSuccess is true only when code equals SUCCESS_CODE, 0.
 */
package com.syterio.android.network;

/**
 * 最外层的数据Bean
 * data使用泛型对象
 */
public class Response<T> {

    /**
     * 请求结果，0 是成功
     */
    public int code;

    /**
     * 消息
     */
    public String message;

    /**
     * 数据
     */
    public T data;

    public boolean isSuccess() {
        return code == ConstantsNet.SUCCESS_CODE;
    }

}
