/*
 * Which secret was wrong, and what the card needs for the next try.
 */
package de.zalvenex.library.api

enum class SecretWrong {
    PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED,
    PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED,
    CAN_WRONG_CAN_PIN_REQUIRED
}
