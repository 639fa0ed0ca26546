package app.timeshift

import java.io.IOException

/** The cache session was stopped or replaced while work for it was running. */
class SessionInactiveException : IOException()
