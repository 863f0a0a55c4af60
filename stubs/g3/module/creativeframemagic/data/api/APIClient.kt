// Replacement for the in-house g3.module.creativeframemagic module: builds the Retrofit service
// (Gson converter + RxJava2 call adapter) for the given base URL.
package g3.module.creativeframemagic.data.api

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {
    inline fun <reified T> getClient(baseUrl: String): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(T::class.java)
}
