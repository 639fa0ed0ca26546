package common

/** Callback implemented by the shared handler p_2. */
interface ViewCallback
