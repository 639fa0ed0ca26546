package errors

/** Thrown when a load finished without producing any result. */
class EmptyResultException : Exception()
