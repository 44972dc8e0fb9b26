/*
 * Token kinds; only USER depends on a stored user token.
 */
package com.renvatro.android.smartpanicsNG.networking

enum class TokenType {
    USER,
    ADMIN,
    HYBRID
}
