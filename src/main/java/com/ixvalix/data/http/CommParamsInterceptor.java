/*
 * Copies each outgoing request with every stored name-value pair set as a header, then passes the
 * copy on down the chain.
 */
package com.ixvalix.data.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the common params on every request that passes through it.
 */
public class CommParamsInterceptor implements Interceptor {
    private final Map<String, String> mParams;

    private CommParamsInterceptor(Map<String, String> params) {
        mParams = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            // header replaces any value the request already had under that name.
            builder.header(param.getKey(), param.getValue());
        }
        return chain.proceed(builder.build());
    }

    public static class Builder {
        /**
         * Where the params go on a request.
         */
        public enum Type {
            HEADER
        }

        private Type mType = Type.HEADER;
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public Builder type(Type type) {
            mType = type;
            return this;
        }

        /**
         * A repeated name keeps its first position but takes the later value.
         */
        public Builder params(String name, String value) {
            mParams.put(name, value);
            return this;
        }

        public CommParamsInterceptor build() {
            // The interceptor gets a copy of the map, so params added to the builder afterwards do
            // not change interceptors already built.
            return new CommParamsInterceptor(new LinkedHashMap<>(mParams));
        }
    }
}
