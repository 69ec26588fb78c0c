package com.syterio.android.network.ex;

/**
 * 异常类
 * 异常分类：
 * 1、后台返回 code == 其他 异常 见 ErrorType.MANUAL
 * 2、解析异常  见  ErrorType.PARSE_JSON
 * 3、OkHttp异常 见  ErrorType.SERVER 、ErrorType.TIMEOUT
 * 4、IO异常见   ErrorType.IO
 */
public class AppException extends RuntimeException {

    /**
     * Holds one of the ErrorType int constants, compared with ==.
     */
    public int type;
    public String responseMessage;
    public int responseCode;

    /**
     * With this constructor responseCode stays 0. Only the three-argument form carries a server or
     * HTTP code.
     */
    public AppException(int type,String message){
        super(message);
        this.type=type;
        this.responseMessage=message;
    }

    /**
     * For SERVER this is the HTTP status code. For MANUAL it is the code returned in the body.
     */
    public AppException(int type,int responseCode,String message){
        super(message);
        this.type=type;
        this.responseCode = responseCode;
        this.responseMessage=message;
    }


    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * 错误类型
     */
    public static final class ErrorType {
        /**
         * 手动抛出
         * 预留位置
         */
        public static final int MANUAL = 100005;
        /**
         * 数据解析错误
         * Json解析错误
         * 数据结构不合法等
         */
        public static final int PARSE_JSON = 100001;
        /**
         * 超时错误
         * InterruptedIOException、ConnectException
         */
        public static final int TIMEOUT = 100002;
        /**
         * 服务器错误 (httpCode!=200)
         */
        public static final int SERVER = 100003;
        /**
         * 内部错误 (包括：IO，空引用，代码处理错误等情况)
         */
        public static final int IO = 100004;

        public ErrorType() {
        }
    }
}
