/*
 * Builds the Retrofit service the app talks to and turns HTTP failures into display text. The
 * interceptor added in get looks the token up again for every request, so a token saved or cleared
 * after the service was built still applies to its next call. httpErrorMessage is the one place
 * that digs the server's message out of an error body.
 */
package id.go.gallarix.ppid.network

import android.content.Context
import id.go.gallarix.ppid.data.TokenStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the [ApiService] for the office's PHP API. Every request carries the stored token as
 * `Authorization: Bearer <token>`; the callback runs when the server answers 401.
 */
object ApiClient {
    /** The server setting: the office's API folder, also the portal that the web login opens. */
    @Volatile var baseUrl: String = "http://localhost/ppid/"

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * One shared base client; newBuilder in get gives each service its own interceptor on top of
     * this client's connection pool and dispatcher.
     */
    private val http = OkHttpClient()

    fun get(context: Context, callback: () -> Unit): ApiService {
        // The application context is taken so the interceptor, which lives as long as the client,
        // holds no screen's context.
        val app = context.applicationContext
        val client = http.newBuilder().addInterceptor { chain ->
            val token = runBlocking { TokenStore.currentToken(app) }
            val request = chain.request().newBuilder()
            // With no stored token, or an empty one, the request goes out without an Authorization
            // header.
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            // The callback runs before Retrofit sees the response, so a 401 fires it once for that
            // request and Retrofit then throws HttpException for the same call.
            chain.proceed(request.build()).also { if (it.code == 401) callback() }
        }.build()
        // baseUrl is read here, when the service is built, so a later change to it reaches only
        // services built afterwards.
        return Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build().create(ApiService::class.java)
    }
}

/** The `message` of the server's JSON error body, else [text] with the HTTP code. */
fun httpErrorMessage(e: HttpException, text: String): String {
    // A body that cannot be read, like one that is not JSON or has no message below, falls back to
    // the generic text.
    val body = try { e.response()?.errorBody()?.string() } catch (_: Exception) { null }
    val message = try {
        body?.let { Json.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.contentOrNull }
    } catch (_: Exception) { null }
    // Example: a 500 with an HTML body and text "Gagal memuat" gives "Gagal memuat (HTTP 500)".
    return if (message.isNullOrBlank()) "$text (HTTP ${e.code()})" else message
}
