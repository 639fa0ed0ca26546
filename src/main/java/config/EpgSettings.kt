package config

/** EPG settings handed to EpgFragment.bindChannels. */
class EpgSettings
