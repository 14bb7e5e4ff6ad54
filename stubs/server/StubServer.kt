// Stand-in for the club's API server, which can't be had here: a small program of its own on the
// JDK's HTTP server, listening on 127.0.0.1, holding its state in memory (Store, seeded from
// seed.json) and answering the paths of the app's ApiGeneralCallsService and of the Twitter
// stand-in. Start it alone with the README's command; tests start it in-process on a free port.
package stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * One request as the handlers see it: the path parameters, the query, the form or multipart
 * fields, the uploaded files and the member that its `authtoken` header names.
 */
class Req(
    val path: Map<String, String>,
    val query: Map<String, String>,
    val fields: Map<String, String>,
    val files: Map<String, ByteArray>,
    val token: String?
) {
    /** A path, query or body parameter. */
    fun param(name: String): String? = path[name] ?: fields[name] ?: query[name]

    fun int(name: String): Int? = param(name)?.toDoubleOrNull()?.toInt()

    fun double(name: String): Double? = param(name)?.toDoubleOrNull()
}

/** Thrown by a handler to answer `{"success": false, "errors": [code]}`. */
class ApiError(val code: String) : RuntimeException(code)

private class Route(val method: String, pattern: String, val handler: (Req) -> Any) {
    val parts = pattern.split('/')

    fun match(method: String, segments: List<String>): Map<String, String>? {
        if (method != this.method || segments.size != parts.size) return null
        val params = HashMap<String, String>()
        for (i in parts.indices) {
            val p = parts[i]
            if (p.startsWith("{")) params[p.trim('{', '}')] = segments[i]
            else if (p != segments[i]) return null
        }
        return params
    }
}

/**
 * The HTTP side: routes requests under [BASE_PATH] to the handlers that [Api] registers.
 */
class StubServer(val store: Store) {
    companion object {
        const val BASE_PATH = "/api/v1.0/"
        val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()!!
    }

    private val routes = ArrayList<Route>()
    private var server: HttpServer? = null

    /** The API's base URL once started. */
    var baseUrl = ""
        private set

    init {
        Api(store).register(this)
    }

    fun get(pattern: String, handler: (Req) -> Any) = routes.add(Route("GET", pattern, handler))

    fun post(pattern: String, handler: (Req) -> Any) = routes.add(Route("POST", pattern, handler))

    /** Starts listening on 127.0.0.1:[port] (0 takes a free port) and returns the API's base URL. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> exchange.use { handle(it) } }
        s.executor = Executors.newFixedThreadPool(4)
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}$BASE_PATH"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        var status = 200
        val body: Any = try {
            val uriPath = exchange.requestURI.rawPath
            if (!uriPath.startsWith(BASE_PATH)) throw NoSuchElementException()
            val segments = uriPath.removePrefix(BASE_PATH).trimEnd('/').split('/').map { decode(it) }
            val method = exchange.requestMethod
            var found: Pair<Route, Map<String, String>>? = null
            for (route in routes) {
                val params = route.match(method, segments) ?: continue
                found = route to params
                break
            }
            val (route, params) = found ?: throw NoSuchElementException()
            val fields = HashMap<String, String>()
            val files = HashMap<String, ByteArray>()
            readBody(exchange, fields, files)
            val req = Req(params, parseQuery(exchange.requestURI.rawQuery), fields, files,
                exchange.requestHeaders.getFirst("authtoken"))
            synchronized(store) { route.handler(req) }
        } catch (e: ApiError) {
            mapOf("success" to false, "errors" to listOf(e.code))
        } catch (e: NoSuchElementException) {
            status = 404
            mapOf("code" to 404)
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            mapOf("code" to 500)
        }
        // Seed and stored URLs "@/..." are relative to this server's API base.
        val bytes = if (body is ByteArray) body
            else (if (body is String) body else gson.toJson(body)).replace("\"@/", "\"$baseUrl").toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is ByteArray)
            URLConnection.guessContentTypeFromName(exchange.requestURI.path) ?: "application/octet-stream"
            else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.contains('=') }?.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('='))
        } ?: emptyMap()

    /** Reads a url-encoded or multipart body into [fields] (text parts) and [files] (file parts). */
    private fun readBody(exchange: HttpExchange, fields: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: return
        val data = exchange.requestBody.readBytes()
        if (type.startsWith("application/x-www-form-urlencoded")) {
            fields.putAll(parseQuery(String(data)))
        } else if (type.startsWith("multipart/")) {
            val boundary = ("--" + type.substringAfter("boundary=").trim('"')).toByteArray(Charsets.ISO_8859_1)
            val text = String(data, Charsets.ISO_8859_1)
            val delimiter = String(boundary, Charsets.ISO_8859_1)
            for (part in text.split(delimiter)) {
                val headerEnd = part.indexOf("\r\n\r\n")
                if (headerEnd < 0) continue
                val headers = part.substring(0, headerEnd)
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
                val content = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                if (headers.contains("filename=")) files[name] = content
                else fields[name] = String(content, Charsets.UTF_8)
            }
        }
    }
}

/** Starts the server alone: `[port] [seed file]`; prints the API's base URL. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val seed = File(args.getOrNull(1) ?: "stubs/server/seed.json")
    val url = StubServer(Store.load(seed)).start(port)
    println("Stub server listening at $url")
}
