/*
 * Hosts the whole app in one Compose tree: the activity sets its content to PpidApp, which reads
 * the stored token once and picks either the login route or the news route as the start, composing
 * nothing until that choice is made. A NavHost maps each route string to a screen and hands the
 * screen only callbacks, not the controller. A five-tab bottom bar appears only on top-level
 * routes. Tab switches, successful login and logout all go through goRoot, which trims the back
 * stack to the graph's start destination.
 */
package id.go.gallarix.ppid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import id.go.gallarix.ppid.data.TokenStore
import id.go.gallarix.ppid.ui.screens.BeritaDetailScreen
import id.go.gallarix.ppid.ui.screens.BeritaListScreen
import id.go.gallarix.ppid.ui.screens.KeberatanDetailScreen
import id.go.gallarix.ppid.ui.screens.KeberatanFormScreen
import id.go.gallarix.ppid.ui.screens.KeberatanListScreen
import id.go.gallarix.ppid.ui.screens.LoginScreen
import id.go.gallarix.ppid.ui.screens.NotifikasiScreen
import id.go.gallarix.ppid.ui.screens.PermohonanDetailScreen
import id.go.gallarix.ppid.ui.screens.PermohonanFormScreen
import id.go.gallarix.ppid.ui.screens.PermohonanListScreen
import id.go.gallarix.ppid.ui.screens.ProfilScreen
import id.go.gallarix.ppid.ui.screens.RegisterScreen
import id.go.gallarix.ppid.ui.screens.WebViewScreen
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity holds no state of its own; everything, including the navigation controller,
        // is created inside PpidApp.
        setContent { PpidApp() }
    }
}

@Composable
fun PpidApp() {
    val navController = rememberNavController()
    // Null means the token has not been read yet, which is different from a known start route.
    var startDestination by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current

    // Keyed on Unit, so the read runs once when PpidApp enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // first() takes only the value stored at that moment and stops collecting, so a token
        // saved or cleared later does not change the start route. The application context is used
        // for the DataStore lookup.
        val token = TokenStore.tokenFlow(context.applicationContext).first()
        // An empty string counts as logged out, the same as a missing token: "" leads to "login",
        // and "abc" leads to "berita".
        startDestination = if (token.isNullOrEmpty()) "login" else "berita"
    }

    // Returning early means the NavHost is first built with the final start route instead of a
    // placeholder that would have to be swapped out.
    val start = startDestination ?: return

    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // The comparison uses the route pattern, not the filled-in path. A detail screen reports
    // "berita/{id}", which is not in the list, so the bar hides on detail and form screens.
    val showBottomBar = currentRoute in listOf("berita", "permohonan", "keberatan", "notifikasi", "profil")

    // Navigates to a top-level route, clearing the stack back to the graph's start while keeping tab state.
    fun goRoot(navController: NavHostController, route: String) {
        // Called with the graph's start, which is "login" or "berita" depending on the token
        // check. Everything above that destination is popped, with tab state saved. Because
        // popUpTo is not inclusive, the start entry itself stays on the stack under the new route.
        navController.navigate(route) {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                // Each item is selected only when the current route equals its route exactly. The
                // "berita" tab is labelled "Informasi".
                NavigationBar {
                    NavigationBarItem(
                        selected = currentRoute == "berita",
                        onClick = { goRoot(navController, "berita") },
                        icon = { Icon(Icons.Default.Newspaper, null) },
                        label = { Text("Informasi") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == "permohonan",
                        onClick = { goRoot(navController, "permohonan") },
                        icon = { Icon(Icons.Default.Assignment, null) },
                        label = { Text("Permohonan") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == "keberatan",
                        onClick = { goRoot(navController, "keberatan") },
                        icon = { Icon(Icons.Default.Gavel, null) },
                        label = { Text("Keberatan") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == "notifikasi",
                        onClick = { goRoot(navController, "notifikasi") },
                        icon = { Icon(Icons.Default.Notifications, null) },
                        label = { Text("Notifikasi") },
                    )
                    NavigationBarItem(
                        selected = currentRoute == "profil",
                        onClick = { goRoot(navController, "profil") },
                        icon = { Icon(Icons.Default.Person, null) },
                        label = { Text("Profil") },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = start,
            modifier = Modifier.padding(padding),
        ) {
            // ---- Auth ----
            composable("login") {
                // Signup and web login use a plain navigate, so login stays underneath and a
                // popBackStack from those screens returns to it.
                LoginScreen(
                    onLoggedIn = { goRoot(navController, "berita") },
                    onSignup = { navController.navigate("register") },
                    onWebLogin = { navController.navigate("webview") },
                )
            }
            composable("webview") {
                WebViewScreen(onBack = { navController.popBackStack() })
            }
            composable("register") {
                RegisterScreen(
                    onRegistered = {
                        navController.navigate("login") {
                            // With the stack login, register, this pops both entries (inclusive)
                            // and pushes a fresh login, leaving one login entry.
                            popUpTo("login") { inclusive = true }
                        }
                    },
                    onGoLogin = { navController.popBackStack() },
                )
            }

            // ---- Informasi (Berita) ----
            composable("berita") {
                BeritaListScreen(onOpen = { id -> navController.navigate("berita/$id") })
            }
            // The id arrives as a string. A value that does not parse as an Int, such as "abc",
            // falls back to 0 before it reaches the screen.
            composable("berita/{id}") { entry ->
                val id = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
                BeritaDetailScreen(id, onBack = { navController.popBackStack() })
            }

            // ---- Permohonan ----
            composable("permohonan") {
                PermohonanListScreen(
                    onOpenDetail = { id -> navController.navigate("permohonan/$id") },
                    onNew = { navController.navigate("permohonan/baru") },
                )
            }
            composable("permohonan/baru") {
                PermohonanFormScreen(
                    onBack = { navController.popBackStack() },
                    onSaved = { navController.popBackStack() },
                )
            }
            composable("permohonan/{id}") { entry ->
                val id = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
                // onChanged is an empty lambda here, so a change reported by the detail screen
                // triggers no navigation or refresh at this level.
                PermohonanDetailScreen(
                    id = id,
                    onBack = { navController.popBackStack() },
                    onChanged = {},
                )
            }

            // ---- Keberatan ----
            composable("keberatan") {
                KeberatanListScreen(
                    onOpenDetail = { id -> navController.navigate("keberatan/$id") },
                    onNew = { navController.navigate("keberatan/baru") },
                )
            }
            composable("keberatan/baru") {
                KeberatanFormScreen(
                    onBack = { navController.popBackStack() },
                    onSaved = { navController.popBackStack() },
                )
            }
            composable("keberatan/{id}") { entry ->
                val id = entry.arguments?.getString("id")?.toIntOrNull() ?: 0
                KeberatanDetailScreen(
                    id = id,
                    onBack = { navController.popBackStack() },
                    onChanged = {},
                )
            }

            // ---- Notifikasi ----
            composable("notifikasi") {
                // The notification screen gets no callbacks and cannot navigate on its own.
                NotifikasiScreen()
            }

            // ---- Profil ----
            composable("profil") {
                // Logout uses goRoot toward "login", so the stack is popped back to the graph's
                // start before login is pushed.
                ProfilScreen(
                    onLoggedOut = { goRoot(navController, "login") },
                )
            }
        }
    }
}
