/*
 * Keeps the session in a Preferences DataStore file named "ppid". save writes the token, name and
 * user id together, clear wipes the whole store, and the flows and currentToken read the token and
 * name back.
 */
package id.go.gallarix.ppid.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one DataStore per file name for the process. Callers pass the application
 * context so every access uses that same instance.
 */
private val Context.dataStore by preferencesDataStore(name = "ppid")

object TokenStore {
    private val KEY_TOKEN = stringPreferencesKey("token")
    private val KEY_NAMA = stringPreferencesKey("nama")
    private val KEY_USER_ID = intPreferencesKey("userId")

    // Emits again on every change to the store and gives null when no token has been saved or
    // after clear.
    fun tokenFlow(context: Context): Flow<String?> =
        context.dataStore.data.map { it[KEY_TOKEN] }

    fun namaFlow(context: Context): Flow<String?> =
        context.dataStore.data.map { it[KEY_NAMA] }

    // A one-shot read of the same value that tokenFlow emits, suspending until the first snapshot
    // is available.
    suspend fun currentToken(context: Context): String? =
        context.dataStore.data.map { it[KEY_TOKEN] }.first()

    // All three keys are written inside one edit transaction, so readers see either the old set or
    // the new set, never a mix.
    suspend fun save(context: Context, token: String, nama: String, userId: Int) {
        context.dataStore.edit {
            it[KEY_TOKEN] = token
            it[KEY_NAMA] = nama
            it[KEY_USER_ID] = userId
        }
    }

    // Removes every key in the store, not just the three this object defines.
    suspend fun clear(context: Context) {
        context.dataStore.edit { it.clear() }
    }
}
