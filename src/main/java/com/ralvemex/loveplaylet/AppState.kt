/*
 * Holds mutable flags in a singleton object; each new process starts from these defaults.
 */
package com.ralvemex.loveplaylet

/** App-wide UI state shared between screens. */
object AppState {
    var recommendPending = true
    var currentTab = 0
    var firstLoad = true
    var state = 0
}
