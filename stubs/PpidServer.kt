// Stand-in for the office's PPID server (its PHP JSON API), for runs and tests only: an in-memory
// okhttp MockWebServer on loopback that does the contract in ../shared/GUIDE.md for real (accounts,
// tokens, permohonan, keberatan, feedback, notifications, news). What the office itself does, a
// response to a request and the news items, is done by calling respon() and tambahBerita().
package id.go.gallarix.ppid.stubs

import id.go.gallarix.ppid.network.Opsi
import java.net.InetAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class PpidServer : Dispatcher() {
    private val web = MockWebServer()
    private val akun = mutableListOf<MutableMap<String, Any?>>()
    private val sesi = mutableMapOf<String, MutableMap<String, Any?>>()
    private val berkas = mapOf("permohonan" to mutableListOf<MutableMap<String, Any?>>(), "keberatan" to mutableListOf())
    private val notifikasi = mutableListOf<MutableMap<String, Any?>>()
    private val berita = mutableListOf<Map<String, Any?>>()
    private var nextId = 1

    /** The API folder, for ApiClient.baseUrl. */
    val url: String get() = web.url("/ppid/").toString()

    fun start(): PpidServer = apply { web.dispatcher = this; web.start(InetAddress.getLoopbackAddress(), 0) }

    fun stop() = web.shutdown()

    /** The office publishes a news item; returns its id. */
    @Synchronized
    fun tambahBerita(judul: String, isi: String): Int =
        nextId++.also { berita += mapOf("id" to it, "judul" to judul, "tanggal" to sekarang(), "isi" to isi) }

    /** The office responds to a permohonan or keberatan: statusRespon 1 Dikabulkan, 2 Ditolak. */
    @Synchronized
    fun respon(jenis: String, id: Int, statusRespon: Int, keterangan: String) {
        val b = berkas.getValue(jenis).first { it["id"] == id }
        b += mapOf("sudahDirespon" to true, "statusRespon" to statusRespon,
            "statusResponLabel" to if (statusRespon == 1) "Dikabulkan" else "Ditolak",
            "keteranganRespon" to keterangan, "status" to 3, "statusLabel" to "Selesai")
        beritahu(b["owner"], "${jenis.replaceFirstChar(Char::uppercase)} #$id direspon", keterangan)
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val a = url.queryParameter("a").orEmpty()
        val f = form(request)
        val skrip = url.pathSegments.last()
        when (skrip) {
            "login.php" -> return login(f)
            "registrasi.php" -> return registrasi(f)
            "berita.php" -> return berita(a, url.queryParameter("s").orEmpty(), url.queryParameter("hal")?.toIntOrNull() ?: 1,
                url.queryParameter("id")?.toIntOrNull())
        }
        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { sesi[it] }
            ?: return jawab(gagal("Sesi tidak valid, silakan login kembali"), 401)
        return when (skrip) {
            "profil.php" -> profil(user, a, f)
            "notifikasi.php" -> jawab(ok("data" to notifikasi.filter { it["owner"] == user["id"] }.reversed()))
            "permohonan.php", "keberatan.php" -> berkas(skrip.removeSuffix(".php"), user, a,
                url.queryParameter("id")?.toIntOrNull() ?: f["id"]?.toIntOrNull(), f)
            else -> jawab(gagal("Tidak ditemukan"), 404)
        }
    }

    private fun login(f: Map<String, String>): MockResponse {
        val u = akun.firstOrNull { (it["email"] == f["username"] || it["nik"] == f["username"]) && it["password"] == f["password"] }
            ?: return jawab(gagal("Email/NIK atau password salah"))
        val token = UUID.randomUUID().toString()
        sesi[token] = u
        return jawab(ok("message" to "Login berhasil", "token" to token, "nama" to u["nama"], "userId" to u["id"]))
    }

    private fun registrasi(f: Map<String, String>): MockResponse {
        val kosong = listOf("nama", "nik", "email", "ponsel", "password1").filter { f[it].isNullOrBlank() }
        return jawab(when {
            kosong.isNotEmpty() -> gagal("Wajib diisi: ${kosong.joinToString()}")
            !f.getValue("nik").matches(Regex("\\d{16}")) -> gagal("NIK harus 16 digit")
            f["password1"] != f["password2"] -> gagal("Password dan ulangi password tidak sama")
            akun.any { it["email"] == f["email"] } -> gagal("Email sudah terdaftar")
            akun.any { it["nik"] == f["nik"] } -> gagal("NIK sudah terdaftar")
            else -> {
                akun += mutableMapOf<String, Any?>("id" to nextId++, "password" to f["password1"], "ktpFoto" to f["ktp_foto"])
                    .apply { listOf("nama", "nik", "email", "ponsel", "telepon", "pekerjaan", "alamat").forEach { put(it, f[it].orEmpty()) } }
                ok("message" to "Registrasi berhasil, silakan login")
            }
        })
    }

    private fun profil(user: MutableMap<String, Any?>, a: String, f: Map<String, String>): MockResponse {
        val kolom = listOf("nama", "email", "ponsel", "telepon", "pekerjaan", "alamat")
        if (a == "simpan") {
            val p1 = f["password1"].orEmpty()
            if (p1.isNotEmpty() && p1 != f["password2"]) return jawab(gagal("Password baru dan ulangi password tidak sama"))
            if (akun.any { it !== user && it["email"] == f["email"] }) return jawab(gagal("Email sudah terdaftar"))
            kolom.forEach { user[it] = f[it].orEmpty() }
            if (p1.isNotEmpty()) user["password"] = p1
            return jawab(ok("message" to "Profil tersimpan"))
        }
        return jawab(ok("data" to (kolom + "nik").associateWith { user[it] }))
    }

    private fun berkas(jenis: String, user: Map<String, Any?>, a: String, id: Int?, f: Map<String, String>): MockResponse {
        val daftar = berkas.getValue(jenis)
        if (a == "daftar") return jawab(ok("data" to daftar.filter { it["owner"] == user["id"] }.reversed()))
        if (a == "simpan" && f["mode"] == "tambah") {
            if (f["info"].isNullOrBlank()) return jawab(gagal("Informasi wajib diisi"))
            val baru = mutableMapOf<String, Any?>("id" to nextId++, "owner" to user["id"], "tanggal" to sekarang(),
                "status" to 1, "statusLabel" to "Draft", "sudahDirespon" to false, "statusResponLabel" to "Belum direspon")
            daftar += baru.also { isi(jenis, it, f) }
            return jawab(ok("message" to "Tersimpan sebagai draft", "data" to mapOf("id" to baru["id"])))
        }
        val b = daftar.firstOrNull { it["id"] == id && it["owner"] == user["id"] }
            ?: return jawab(gagal("${jenis.replaceFirstChar(Char::uppercase)} tidak ditemukan"), 404)
        return jawab(when (a) {
            "detil" -> ok("data" to b)
            "simpan" -> if (b["status"] != 1) gagal("Hanya draft yang dapat diubah") else {
                isi(jenis, b, f); ok("message" to "Tersimpan", "data" to mapOf("id" to id))
            }
            "ajukan" -> if (b["status"] != 1) gagal("Hanya draft yang dapat diajukan") else {
                b["status"] = 2; b["statusLabel"] = "Diajukan"
                beritahu(user["id"], "${jenis.replaceFirstChar(Char::uppercase)} #$id diajukan", "Menunggu tanggapan PPID.")
                ok("message" to "Berhasil diajukan")
            }
            "hapus" -> if (b["status"] != 1) gagal("Hanya draft yang dapat dihapus") else {
                daftar.remove(b); ok("message" to "Berhasil dihapus")
            }
            "simpanfeedback" -> if (b["sudahDirespon"] != true) gagal("Belum ada respon untuk ditanggapi") else {
                val status = f["statusfeedback"]?.toIntOrNull()
                b["feedback"] = mapOf("status" to status, "komentar" to f["komentar"].orEmpty(), "tanggal" to sekarang(),
                    "statusLabel" to Opsi.feedback.firstOrNull { it.first == status }?.second)
                ok("message" to "Tanggapan tersimpan")
            }
            else -> gagal("Aksi tidak dikenal")
        })
    }

    private fun isi(jenis: String, b: MutableMap<String, Any?>, f: Map<String, String>) {
        b["info"] = f["info"].orEmpty()
        if (jenis == "keberatan") {
            val alasan = f["alasan"]?.toIntOrNull()
            b["alasan"] = alasan
            b["alasanLabel"] = Opsi.keberatan.firstOrNull { it.first == alasan }?.second
        } else {
            b["alasan"] = f["alasan"].orEmpty()
            b["cara"] = f["cara"]?.toIntOrNull()
            b["salinan"] = f["salinan"]?.toIntOrNull()
        }
    }

    private fun berita(a: String, s: String, hal: Int, id: Int?): MockResponse {
        if (a == "detil") return berita.firstOrNull { it["id"] == id }?.let { jawab(ok("data" to it)) }
            ?: jawab(gagal("Berita tidak ditemukan"), 404)
        val cocok = berita.reversed().filter { b -> listOf("judul", "isi").any { (b[it] as String).contains(s, ignoreCase = true) } }
        return jawab(ok("data" to cocok.drop((hal - 1) * 10).take(10), "page" to hal))
    }

    private fun beritahu(owner: Any?, judul: String, pesan: String) {
        notifikasi += mutableMapOf("id" to nextId++, "owner" to owner, "tanggal" to sekarang(), "judul" to judul, "pesan" to pesan)
    }

    /** The fields of a form-urlencoded or multipart body; a file part gives its size in bytes. */
    private fun form(request: RecordedRequest): Map<String, String> {
        val type = request.getHeader("Content-Type")?.toMediaType() ?: return emptyMap()
        if (type.subtype == "x-www-form-urlencoded") return request.body.readUtf8().split("&").filter { it.isNotEmpty() }
            .associate { kv -> kv.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it.getOrElse(1) { "" } } }
        val boundary = type.parameter("boundary") ?: return emptyMap()
        val hasil = mutableMapOf<String, String>()
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val cd = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(cd)?.groupValues?.get(1) ?: continue
                hasil[name] = if ("filename=" in cd) part.body.readByteArray().size.toString() else part.body.readUtf8()
            }
        }
        return hasil
    }

    private fun sekarang() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

    private fun ok(vararg isi: Pair<String, Any?>) = mapOf("success" to true, *isi)

    private fun gagal(pesan: String) = mapOf("success" to false, "message" to pesan)

    private fun jawab(isi: Map<String, Any?>, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(json(isi).toString())

    private fun json(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(v.filterKeys { it != "owner" && it != "password" && it != "ktpFoto" }
            .map { (k, x) -> k.toString() to json(x) }.toMap())
        is List<*> -> JsonArray(v.map(::json))
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> JsonPrimitive(v.toString())
    }
}
