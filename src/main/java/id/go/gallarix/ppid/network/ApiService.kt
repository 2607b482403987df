/*
 * Declares the Retrofit interface through which the app reaches its PHP backend, with one suspend
 * function per remote action, each returning a parsed response type. Several actions share one
 * script and differ only in the query value a, which each function fills in as a Kotlin default,
 * so callers normally leave it out. Plain text submissions go as form fields, while registration
 * and saves that carry a file go as multipart bodies with every field wrapped in a RequestBody.
 * All functions are suspend, so they must be called from a coroutine.
 */
package id.go.gallarix.ppid.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Definisi endpoint Retrofit.
 */
interface ApiService {

    // ============================================================
    // Login & Registrasi
    // ============================================================

    @FormUrlEncoded
    @POST("login.php")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): LoginResponse

    /**
     * Multipart so the identity-card photo can travel with the text fields; telepon and ktpFoto
     * are nullable, and Retrofit leaves a null part out of the body.
     */
    @Multipart
    @POST("registrasi.php")
    suspend fun registrasi(
        @Part("nama") nama: RequestBody,
        @Part("nik") nik: RequestBody,
        @Part("pekerjaan") pekerjaan: RequestBody,
        @Part("alamat") alamat: RequestBody,
        @Part("ponsel") ponsel: RequestBody,
        @Part("telepon") telepon: RequestBody?,
        @Part("email") email: RequestBody,
        @Part("password1") password1: RequestBody,
        @Part("password2") password2: RequestBody,
        @Part ktpFoto: MultipartBody.Part?
    ): SimpleResponse

    // ============================================================
    // Profil
    // ============================================================

    @GET("profil.php")
    suspend fun profilLihat(
        @Query("a") a: String = "lihat"
    ): ProfilResponse

    /**
     * The action goes in the query string while the profile data goes in the form body; password1
     * and password2 default to empty strings, so both fields are still sent when the caller passes
     * no passwords.
     */
    @FormUrlEncoded
    @POST("profil.php")
    suspend fun profilSimpan(
        @Query("a") a: String = "simpan",
        @Field("nama") nama: String,
        @Field("email") email: String,
        @Field("ponsel") ponsel: String,
        @Field("telepon") telepon: String?,
        @Field("pekerjaan") pekerjaan: String,
        @Field("alamat") alamat: String,
        @Field("password1") password1: String = "",
        @Field("password2") password2: String = ""
    ): SimpleResponse

    // ============================================================
    // Permohonan
    // ============================================================

    @GET("permohonan.php")
    suspend fun permohonanDaftar(
        @Query("a") a: String = "daftar"
    ): PermohonanListResponse

    /**
     * Same script as the list call, told apart only by a plus the record id in the query.
     */
    @GET("permohonan.php")
    suspend fun permohonanDetil(
        @Query("a") a: String = "detil",
        @Query("id") id: Int
    ): PermohonanDetailResponse

    /**
     * Form-encoded save for a request without an attachment; id defaults to 0 when the caller
     * gives none.
     */
    @FormUrlEncoded
    @POST("permohonan.php")
    suspend fun permohonanSimpan(
        @Query("a") a: String = "simpan",
        @Field("mode") mode: String,
        @Field("id") id: Int = 0,
        @Field("cara") cara: Int,
        @Field("salinan") salinan: Int,
        @Field("info") info: String,
        @Field("alasan") alasan: String
    ): SimpanResponse

    /**
     * Multipart twin of permohonanSimpan, used when a file must be attached; every field,
     * including the numeric ones, must be wrapped as a RequestBody, and the file part is required
     * here.
     */
    @Multipart
    @POST("permohonan.php")
    suspend fun permohonanSimpanDenganFile(
        @Query("a") a: String = "simpan",
        @Part("mode") mode: RequestBody,
        @Part("id") id: RequestBody,
        @Part("cara") cara: RequestBody,
        @Part("salinan") salinan: RequestBody,
        @Part("info") info: RequestBody,
        @Part("alasan") alasan: RequestBody,
        @Part file: MultipartBody.Part
    ): SimpanResponse

    /**
     * No body fields: both the action and the id are sent in the query string of the POST.
     */
    @POST("permohonan.php")
    suspend fun permohonanAjukan(
        @Query("a") a: String = "ajukan",
        @Query("id") id: Int
    ): SimpleResponse

    /**
     * Same shape as permohonanAjukan; only the value of a differs.
     */
    @POST("permohonan.php")
    suspend fun permohonanHapus(
        @Query("a") a: String = "hapus",
        @Query("id") id: Int
    ): SimpleResponse

    /**
     * The Kotlin parameter status is sent under the form name statusfeedback.
     */
    @FormUrlEncoded
    @POST("permohonan.php")
    suspend fun permohonanFeedback(
        @Query("a") a: String = "simpanfeedback",
        @Field("id") id: Int,
        @Field("statusfeedback") status: Int,
        @Field("komentar") komentar: String
    ): SimpleResponse

    // ============================================================
    // Keberatan
    // ============================================================

    @GET("keberatan.php")
    suspend fun keberatanDaftar(
        @Query("a") a: String = "daftar"
    ): KeberatanListResponse

    /**
     * Mirrors permohonanDetil against the keberatan script.
     */
    @GET("keberatan.php")
    suspend fun keberatanDetil(
        @Query("a") a: String = "detil",
        @Query("id") id: Int
    ): KeberatanDetailResponse

    /**
     * Unlike the permohonan save, alasan is an Int here, and there are no cara or salinan fields.
     */
    @FormUrlEncoded
    @POST("keberatan.php")
    suspend fun keberatanSimpan(
        @Query("a") a: String = "simpan",
        @Field("mode") mode: String,
        @Field("id") id: Int = 0,
        @Field("alasan") alasan: Int,
        @Field("info") info: String
    ): SimpanResponse

    /**
     * Multipart twin of keberatanSimpan for when a file is attached; the file part cannot be null.
     */
    @Multipart
    @POST("keberatan.php")
    suspend fun keberatanSimpanDenganFile(
        @Query("a") a: String = "simpan",
        @Part("mode") mode: RequestBody,
        @Part("id") id: RequestBody,
        @Part("alasan") alasan: RequestBody,
        @Part("info") info: RequestBody,
        @Part file: MultipartBody.Part
    ): SimpanResponse

    /**
     * Action and id both go in the query string, as in permohonanAjukan.
     */
    @POST("keberatan.php")
    suspend fun keberatanAjukan(
        @Query("a") a: String = "ajukan",
        @Query("id") id: Int
    ): SimpleResponse

    /**
     * Same shape as keberatanAjukan, with a different value of a.
     */
    @POST("keberatan.php")
    suspend fun keberatanHapus(
        @Query("a") a: String = "hapus",
        @Query("id") id: Int
    ): SimpleResponse

    // ============================================================
    // Notifikasi
    // ============================================================

    @GET("notifikasi.php")
    suspend fun notifikasiDaftar(
        @Query("a") a: String = "daftar"
    ): NotifikasiListResponse

    /**
     * Takes no id, only the action value, and returns a plain SimpleResponse.
     */
    @POST("notifikasi.php")
    suspend fun notifikasiBacaSemua(
        @Query("a") a: String = "bacasemua"
    ): SimpleResponse

    // ============================================================
    // Berita
    // ============================================================

    @GET("berita.php")
    suspend fun beritaDaftar(
        @Query("a") a: String = "daftar",
        @Query("s") s: String = "",
        @Query("hal") hal: Int = 1
    ): BeritaListResponse

    /**
     * Fetches one item by id; the list call above pages with hal starting at 1 and filters with s,
     * which is empty by default.
     */
    @GET("berita.php")
    suspend fun beritaDetil(
        @Query("a") a: String = "detil",
        @Query("id") id: Int
    ): BeritaDetailResponse
}
