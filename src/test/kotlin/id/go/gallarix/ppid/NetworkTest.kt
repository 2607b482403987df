/*
 * Checks ApiClient's interceptor and httpErrorMessage. Without a token the server answers 401, the
 * callback runs once and the server's message is extracted; after login the token is sent and the
 * callback stays quiet. A non-JSON error body falls back to the text and code.
 */
package id.go.gallarix.ppid

import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.httpErrorMessage
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class NetworkTest : AppTest() {
    @Test fun tokenIsSentAndA401RunsTheCallbackWithTheServersMessage() = runBlocking {
        var refused = 0
        val e = runCatching { ApiClient.get(ctx) { refused++ }.notifikasiDaftar() }.exceptionOrNull() as HttpException
        assertEquals(401, e.code())
        assertEquals(1, refused)
        assertEquals("Sesi tidak valid, silakan login kembali", httpErrorMessage(e, "Gagal memuat"))

        masuk()
        assertTrue(ApiClient.get(ctx) { refused++ }.notifikasiDaftar().success)
        // The count stays 1: a successful call must not run the callback.
        assertEquals(1, refused)
    }

    @Test fun errorWithoutAMessageFallsBackToTheTextAndCode() {
        val e = HttpException(Response.error<Any>(500, "<html>Internal Server Error</html>".toResponseBody()))
        assertEquals("Gagal memuat (HTTP 500)", httpErrorMessage(e, "Gagal memuat"))
    }
}
