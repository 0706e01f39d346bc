package com.torveno.stateservice

/** A Boolean state value as posted to a StateService. */
class BooleanState(val value: Boolean)

/** The playing flag is posted as a BooleanState, so its key is the BooleanState class. */
typealias PlayingState = BooleanState
