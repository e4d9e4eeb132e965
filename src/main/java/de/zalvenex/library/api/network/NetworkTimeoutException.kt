/*
 * Sorts connection-level failures from java.net, TLS handshakes and OkHttp's HTTP/2 shutdown into
 * one network-timeout category, which callers test on a caught exception through instanceIsOfType.
 */
package de.zalvenex.library.api.network

import okhttp3.internal.http2.ConnectionShutdownException

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

class NetworkTimeoutException : Exception() {

  companion object {
    fun instanceIsOfType(exception: Exception): Boolean {
      // The SocketException check also matches its subclasses, so any socket-level failure returns
      // true.
      return exception is SocketTimeoutException
          || exception is UnknownHostException
          || exception is SocketException
          || exception is ConnectionShutdownException
          || exception is SSLHandshakeException
          || exception is ConnectException
    }
  }
}
