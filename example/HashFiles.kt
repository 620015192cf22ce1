@file:JvmName("HashFiles")

import java.io.IOException
import java.nio.file.Path
import java.security.Security
import org.bouncycastle.jce.provider.BouncyCastleProvider
import space.cyrotix.hashutil.*
import space.cyrotix.hashutil.stubs.SHA128Provider

/** Prints the eight hashes of each file named on the command line, one `NAME hex` line each. */
fun main(args: Array<String>) {
    // The caller's part: register the providers that serve SM3 and SHA128.
    Security.addProvider(BouncyCastleProvider())
    Security.addProvider(SHA128Provider())

    for (name in args) {
        val path = Path.of(name)
        println(name)
        try {
            println("MD2 ${path.MD2()}")
            println("MD5 ${path.MD5()}")
            println("SHA1 ${path.SHA1()}")
            println("SHA128 ${path.SHA128()}")
            println("SHA224 ${path.SHA224()}")
            println("SHA256 ${path.SHA256()}")
            println("SHA512 ${path.SHA512()}")
            println("SM3 ${path.SM3()}")
        } catch (e: IOException) {
            System.err.println("$name: $e")
        }
    }
}
