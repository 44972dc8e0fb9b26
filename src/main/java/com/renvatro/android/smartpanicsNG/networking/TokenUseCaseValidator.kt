package com.renvatro.android.smartpanicsNG.networking

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication

/**
 * This class will validate if current token is ready or not
 * to take a web service call or not.
 */
class TokenUseCaseValidator {

    companion object {
        fun isValidUseCase(tokenType: TokenType): Boolean {
            return when (tokenType) {
                // Some USER UseCase need AWCC USER Token
                TokenType.USER -> {
                    val context = RenvaTroApplication.getAppContext()
                    // A null, empty or whitespace-only AWCC user token makes USER calls invalid.
                    val isValid = context.awccUserToken.isNullOrBlank().not()
                    isValid
                }
                // ADMIN and HYBRID calls are always treated as ready, with no token check.
                TokenType.ADMIN -> true
                TokenType.HYBRID -> true
            }
        }
    }
}
