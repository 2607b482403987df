/*
 * Two screens of the sign-in flow: a form that posts email or NIK with a password and stores the
 * returned token, and a WebView that opens ApiClient.baseUrl. The form keeps its inputs, a busy
 * flag and the last error in remembered state, and runs the login in the composition's coroutine
 * scope, so leaving the screen cancels a pending call. TokenStore.save is what links this form to
 * later requests: ApiClient's interceptor reads the token stored here.
 */
package id.go.gallarix.ppid.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import id.go.gallarix.ppid.data.TokenStore
import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.httpErrorMessage
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Login dengan email atau NIK dan password. */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit, onSignup: () -> Unit, onWebLogin: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // busy disables the button while a request is pending, so a double tap sends only one login.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text("Login PPID", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(value = username, onValueChange = { username = it },
            label = { Text("Email / NIK") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(value = password, onValueChange = { password = it },
            label = { Text("Password") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation())
        Spacer(Modifier.height(16.dp))
        // The error line appears only after a failed attempt and is cleared when the next attempt
        // starts.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(8.dp)) }
        // Enabled only with a non-blank username and a non-empty password; the password is not
        // trimmed, so spaces in it count.
        Button(
            enabled = !busy && username.isNotBlank() && password.isNotEmpty(),
            onClick = {
                busy = true; error = null
                scope.launch {
                    try {
                        // Only the username is trimmed before sending.
                        val r = api(ctx).login(username.trim(), password)
                        // A success without a token counts as a failure and shows the server's
                        // message or "Login gagal".
                        if (r.success && r.token != null) {
                            // A missing name is stored as empty and a missing userId as 0.
                            TokenStore.save(ctx.applicationContext, r.token, r.nama ?: "", r.userId ?: 0)
                            // onLoggedIn runs only after save returns, so requests from the next
                            // screen already find the token.
                            onLoggedIn()
                        } else error = r.message ?: "Login gagal"
                    } catch (e: HttpException) {
                        error = httpErrorMessage(e, "Login gagal")
                    } catch (e: Exception) {
                        error = "Login gagal: ${e.message}"
                    } finally {
                        // finally re-enables the button on every outcome.
                        busy = false
                    }
                }
            }, modifier = Modifier.fillMaxWidth()) {
            Text(if (busy) "Memproses..." else "Login")
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(onClick = onWebLogin, modifier = Modifier.fillMaxWidth()) { Text("Login melalui Web") }
        TextButton(onClick = onSignup) { Text("Belum punya akun? Registrasi") }
    }
}

/** Portal PPID di server yang sama, dalam WebView. */
@Composable
fun WebViewScreen(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        TextButton(onClick = onBack) { Text("Kembali") }
        AndroidView(
            factory = { c ->
                WebView(c).apply {
                    // JavaScript is enabled for the portal's pages; setting a WebViewClient keeps
                    // link taps inside this WebView instead of handing them to a browser.
                    settings.javaScriptEnabled = true
                    webViewClient = WebViewClient()
                    // The URL is read once, when the view is created, so it follows the server
                    // setting at that moment.
                    loadUrl(ApiClient.baseUrl)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
