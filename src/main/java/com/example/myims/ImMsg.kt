/*
 * Sealed root of every value ImGotCall delivers to listeners.
 */
package com.example.myims

sealed interface ImMsg
