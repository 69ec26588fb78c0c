/*
 * Turns a response body into a typed object with a Gson type adapter, then accepts it only when it
 * is a Response whose isSuccess() holds. Otherwise it throws an AppException, PARSE_JSON for a
 * result of the wrong shape or MANUAL carrying the server's code and message. The body is closed
 * whether parsing succeeds or fails.
 */
package com.syterio.android.network.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.syterio.android.network.Response;
import com.syterio.android.network.ex.AppException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 接口返回Json数据解析器
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        T result = null;
        // Reads from the body's character stream, so the body must not have been consumed before
        // convert is called.
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            result = adapter.read(jsonReader);
            if (!(result instanceof Response)) {
                throw new AppException(AppException.ErrorType.PARSE_JSON, "数据结构不正确");
            }
            Response response = (Response) result;
            if (!response.isSuccess()) {
                throw new AppException(AppException.ErrorType.MANUAL, response.code, response.message);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Closing in finally releases the body on every path, including when read or either
            // check throws.
            value.close();
        }
        return result;
    }

    public T getRealType(){
        return (T) new Object();
    }

    public Type getRealType1(){
        Type superClass = getClass().getGenericSuperclass();
        return ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }


}
