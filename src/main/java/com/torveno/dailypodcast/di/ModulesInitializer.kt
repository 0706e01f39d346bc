package com.torveno.dailypodcast.di

import android.app.Application

/**
 * PodcastApp builds each module itself right after this call, so there is nothing to do here.
 */
class ModulesInitializer(application: Application)
