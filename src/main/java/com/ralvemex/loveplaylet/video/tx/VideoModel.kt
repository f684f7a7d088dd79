package com.ralvemex.loveplaylet.video.tx

/** What a player page plays: the episode's video URL. */
class VideoModel(val url: String?)
