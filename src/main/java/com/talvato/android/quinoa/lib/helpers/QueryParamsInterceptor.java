/*
 * An OkHttp interceptor that rewrites the URL of each outgoing request, adding user_id and app_id
 * query parameters before passing the request down the chain.
 */
package com.talvato.android.quinoa.lib.helpers;

import com.talvato.android.quinoa.lib.QuinoaContext;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the user id and the app id to every request's query.
 */
public class QueryParamsInterceptor implements Interceptor {
	private final QuinoaContext quinoaContext;
	private final String userId;

	public QueryParamsInterceptor(QuinoaContext quinoaContext, String userId) {
		this.quinoaContext = quinoaContext;
		this.userId = userId;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// The user id is fixed when the interceptor is built. The app id is read from the context
		// on every request, so it is never cached here.
		HttpUrl url = request.url().newBuilder()
				.addQueryParameter("user_id", userId)
				.addQueryParameter("app_id", quinoaContext.getAppId())
				.build();
		return chain.proceed(request.newBuilder().url(url).build());
	}
}
