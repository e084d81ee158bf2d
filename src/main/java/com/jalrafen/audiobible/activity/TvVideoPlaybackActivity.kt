package com.jalrafen.audiobible.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for the player, which renders media and is not rebuilt here: a plain activity that the
 * series screen starts with the episode's extras.
 */
class TvVideoPlaybackActivity : AppCompatActivity()
