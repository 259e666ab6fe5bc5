package com.drataza.lvmediaplayer;

/**
 * SSL settings handed to TrustAllTrustManager; it reads none of them.
 */
final class SslConfig {
}
