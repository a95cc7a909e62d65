/*
 * Three loading states, with no data attached to any of them.
 */
package com.tallalin.baservadapter.constants

enum class LoadState {
    NORMAL, LOADING, ERROR
}
