package app.epg3
