/*
 * Stand-in for the PhraseApp API, HTTPS on this machine: answers the two calls that
 * phrase-java-client makes from local properties files, <dataDir>/<projectId>/<locale>.properties.
 *   GET /api/v2/projects/{id}/locales                                  the locales as JSON
 *   GET /api/v2/projects/{id}/locales/{localeId}/download?file_format=properties  the locale's file
 * Usage: groovy PhraseAppServer.groovy <dataDir> <keystore.p12> <storePassword> [port]
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import groovy.json.JsonOutput

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import java.security.KeyStore

File dataDir = new File(args[0])
char[] password = args[2].toCharArray()
KeyStore keyStore = KeyStore.getInstance('PKCS12')
new File(args[1]).withInputStream { keyStore.load(it, password) }
KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.defaultAlgorithm)
keyManagers.init(keyStore, password)
SSLContext ssl = SSLContext.getInstance('TLS')
ssl.init(keyManagers.keyManagers, null, null)

HttpsServer server = HttpsServer.create(new InetSocketAddress('127.0.0.1', args.length > 3 ? args[3] as int : 443), 0)
server.httpsConfigurator = new HttpsConfigurator(ssl)
server.createContext('/api/v2/projects/') { HttpExchange exchange ->
    def answer = { int status, String type, byte[] body ->
        exchange.responseHeaders.set('Content-Type', type)
        exchange.sendResponseHeaders(status, body.length)
        exchange.responseBody.withStream { it.write(body) }
    }
    String path = exchange.requestURI.path
    println "${exchange.requestMethod} ${exchange.requestURI}"
    def locales = path =~ '^/api/v2/projects/([^/]+)/locales$'
    def download = path =~ '^/api/v2/projects/([^/]+)/locales/([^/]+)/download$'
    File localeFile = download.matches() ? new File(dataDir, "${download.group(1)}/${download.group(2)}.properties") : null
    // Any token after "token " is accepted here, unlike the real PhraseApp API, which answers 401
    // to a token it does not know.
    if (!exchange.requestHeaders.getFirst('Authorization')?.startsWith('token ')) {
        answer(401, 'application/json', '{"message":"Unauthorized"}'.bytes)
    } else if (locales.matches()) {
        File[] files = new File(dataDir, locales.group(1)).listFiles() ?: []
        def list = files.findAll { it.name.endsWith('.properties') }.collect {
            String code = it.name - '.properties'
            // The id is simply the locale code, unlike the real API, whose locale ids are separate
            // identifiers.
            [id: code, code: code, name: code]
        }
        answer(200, 'application/json', JsonOutput.toJson(list).bytes)
    } else if (localeFile?.file && exchange.requestURI.query?.contains('file_format=properties')) {
        answer(200, 'text/plain', localeFile.bytes)
    } else {
        answer(404, 'application/json', '{"message":"Not Found"}'.bytes)
    }
}
server.start()
println "PhraseApp stand-in serving ${dataDir} on port ${server.address.port}"
