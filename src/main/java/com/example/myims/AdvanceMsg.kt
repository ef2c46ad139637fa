/*
 * Marker type: an ImMsg subtype that adds no members of its own.
 */
package com.example.myims

interface AdvanceMsg : ImMsg
